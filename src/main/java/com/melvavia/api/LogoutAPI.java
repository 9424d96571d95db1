/*
 * Logs the user out by posting the stored user id to "logout" and reports the outcome to a
 * ResponseListener under the "logout" key on the UI thread. Being offline and a network failure
 * are both reported as success. Only an explicit server answer other than 1, or an unreadable
 * reply, yields FAIL.
 */
package com.melvavia.api;

import android.app.Activity;
import android.content.Context;

import com.android.volley.VolleyError;
import com.melvavia.Model.GoalListResult;
import com.melvavia.data.Constant;
import com.melvavia.data.Pref;
import com.melvavia.data.Utils;
import com.melvavia.volley.DataResponseListener;
import com.melvavia.volley.ResponseListener;
import com.melvavia.volley.WebInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LogoutAPI {
    private Context caller;
    private ResponseListener responseListener;


    public LogoutAPI(Context _caller, ResponseListener _responseListener) {
        caller=_caller; responseListener =_responseListener;
    }
    public ArrayList<GoalListResult> objList=null;
    /**
     * The request is asynchronous, so the outcome arrives through the listener; the return value
     * is always null.
     */
    public Void execute() {
        try {
            if(!Utils.isNetworkAvailable(caller)){  // OFFLINE -----------------------------------------------------
                // No request is made offline. The listener gets SUCCESS at once, so the caller
                // proceeds as logged out without contacting the server.
                doCallBack(1,"");
            }
            else{
                Map<String, String> params = new HashMap<String, String>();
                // The user id defaults to an empty string when none is stored and is sent as it
                // is.
                params.put("userid", Pref.getStringValue(caller, "User_Id", ""));

                WebInterface webInterface = new WebInterface(caller);
                webInterface.MakePostRequest("logout", params, new DataResponseListener() {
                    @Override
                    public void onResponse(JSONObject jsonDoc) {
                        int res = 0;
                        String mesg = "";
                        try {
                            // A reply without "success" or "message" throws, giving -1 and a FAIL
                            // without a toast.
                            res = jsonDoc.getInt("success");
                            mesg = jsonDoc.getString("message");
                        } catch (Exception e) {
                            res = -1;
                            mesg = "Exception :: " + getClass() + " :: parse() :: " + e.getLocalizedMessage();
                            Utils.print(getClass() + " ::parse:: Exception :: ", e);
                        }
                        doCallBack(res, mesg);
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        // Transport errors are handled like a completed logout and reported as
                        // code 1.
                        doCallBack(1,"");
                    }
                });
            }
        } catch (Exception e) {
            Utils.print(getClass() + " ::execute:: Exception :: ", e);
            doCallBack(-2,"");
        }

        return null;
    }

    /**
     * Code 1 passes the Integer 1 as the payload. For example, server success 0 with a message
     * toasts that message and reports FAIL, while -1 and -2 report FAIL silently.
     */
    private void doCallBack(final int code,final String mesg) {
        ((Activity)caller).runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (code == 1) {
                        responseListener.onResponse("logout", Constant.API_RESULT.SUCCESS, code);
                    } else if (code >= 0) {
                        Utils.tostMessage(caller, mesg, false);
                        responseListener.onResponse("logout", Constant.API_RESULT.FAIL, null);
                    } else if (code < 0) {
                        responseListener.onResponse("logout", Constant.API_RESULT.FAIL, null);
                    }
                } catch (Exception e) {
                    Utils.print(getClass() + " ::doCallBack:: Exception :: ", e);
                }
            }
        });
    }

}
