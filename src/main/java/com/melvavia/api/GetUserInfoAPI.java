/*
 * Loads the signed-in user's profile and reports it to a ResponseListener under the "userinfo"
 * key. When the device is offline, or the POST to "userinfo" fails at the network level, the
 * profile comes from the local UserBll store. Otherwise it is parsed from the server reply, and
 * the combined name and picture are saved in Pref. Every path ends in doCallBack, which moves to
 * the UI thread and reads the shared getUserInfoResult field, so that field must be set before
 * doCallBack runs.
 */
package com.melvavia.api;

import android.app.Activity;
import android.content.Context;

import com.android.volley.VolleyError;
import com.melvavia.Model.GetUserInfoResult;
import com.melvavia.bll.UserBll;
import com.melvavia.data.Constant;
import com.melvavia.data.Pref;
import com.melvavia.data.Utils;
import com.melvavia.volley.DataResponseListener;
import com.melvavia.volley.ResponseListener;
import com.melvavia.volley.WebInterface;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetUserInfoAPI {
    private Context caller;
    private ResponseListener responseListener;

    /**
     * Set by execute or its response callbacks and handed to the listener on success. It is not
     * touched when the server answers with a success value other than 1.
     */
    public GetUserInfoResult getUserInfoResult=null;

    public GetUserInfoAPI(Context _caller, ResponseListener _responseListener) {
        caller=_caller; responseListener =_responseListener;
    }

    /**
     * When online this returns right after queuing the request, so the listener carries the
     * result, not the return value, which is always null.
     */
    public Void execute() {
        try {
            // Offline reads come from local storage and are always reported as success.
            if(!Utils.isNetworkAvailable(caller)){  // OFFLINE -----------------------------------------------------
                getUserInfoResult=new UserBll(caller).userInfo();
                doCallBack(1,"");
            }
            else {  //ONLINE------------------------------------------------------------------------------------------------------------
                Map<String, String> params = new HashMap<String, String>();
                // The stored user id and device token default to empty strings when absent and are
                // sent as they are.
                params.put("userId", Pref.getStringValue(caller, "User_Id", ""));
                params.put("device_type", "2");
                params.put("token", Pref.getStringValue(caller, "DeviceToken", ""));

                WebInterface webInterface = new WebInterface(caller);
                webInterface.MakePostRequest("userinfo", params, new DataResponseListener() {
                    @Override
                    public void onResponse(JSONObject jsonDoc) {
                        int res = 0;
                        String mesg = "";
                        try {
                            res = jsonDoc.getInt("success");
                            mesg = jsonDoc.getString("message");
                            if (res == 1)
                            {
                                // Only the first element of "result" is read. A missing or empty
                                // array throws, which turns res from 1 into -1 and skips the Pref
                                // writes below.
                                JSONObject jsonObject = jsonDoc.getJSONArray("result").getJSONObject(0);

                                getUserInfoResult = new GetUserInfoResult();
                                getUserInfoResult.setFirstname(jsonObject.optString("Firstname"));
                                getUserInfoResult.setLastname(jsonObject.optString("Lastname"));
                                getUserInfoResult.setEmailid(jsonObject.optString("Email"));
                                getUserInfoResult.setImage(jsonObject.optString("profilepic"));

                                // optString gives "" for a missing key, so Firstname "Ann" with no
                                // Lastname stores "Ann " with a trailing space.
                                Pref.setStringValue(caller, "Pref_User_Name", getUserInfoResult.getFirstname()+" "+ getUserInfoResult.getLastname());
                                Pref.setStringValue(caller, "Pref_User_Image", getUserInfoResult.getImage());
                            }
                        } catch (Exception e) {
                            res = -1;
                            mesg = "Exception :: " + getClass() + " :: parse() :: " + e.getLocalizedMessage();
                            Utils.print(getClass() + " ::parse:: Exception :: ", e);
                        }
                        doCallBack(res, mesg);
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        // A transport error falls back to the cached profile and still reports
                        // success, so the listener gets local data instead of a FAIL.
                        getUserInfoResult = new UserBll(caller).userInfo();
                        doCallBack(1, "");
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
     * Maps the code to a listener result. 1 gives SUCCESS with getUserInfoResult, while 0 (server
     * said no), -1 (parse error) and -2 (setup error) all give FAIL with null. The cast requires
     * caller to be an Activity.
     */
    private void doCallBack(final int code,final String mesg) {
        ((Activity)caller).runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (code == 1) {
                        responseListener.onResponse("userinfo", Constant.API_RESULT.SUCCESS, getUserInfoResult);
                    } else if (code >= 0) {
                        responseListener.onResponse("userinfo", Constant.API_RESULT.FAIL, null);
                    } else if (code < 0) {
                        responseListener.onResponse("userinfo", Constant.API_RESULT.FAIL, null);
                    }
                } catch (Exception e) {
                    Utils.print(getClass() + " ::doCallBack:: Exception :: ", e);
                }
            }
        });
    }

}
