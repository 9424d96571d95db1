/*
 * Signs a user in by posting email, password, device token and device type to "login". On a
 * success value of 1 it stores the user id, name and image in Pref. It also writes a
 * GetUserInfoResult, including the password as typed, to the local UserBll store. The outcome
 * reaches the ResponseListener on the UI thread through doCallBack, and for non-negative failure
 * codes the server or network message is first shown as a toast.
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
import com.melvavia.volley.VolleyErrorHandler;
import com.melvavia.volley.WebInterface;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginAPI {
    private Context caller;
    private ResponseListener responseListener;
    /**
     * Shared between execute and the response callbacks so the latest server or network message is
     * kept. execute clears it before each request.
     */
    String mesg = null;

    public LoginAPI(Context _caller, ResponseListener _responseListener) {
        caller=_caller; responseListener =_responseListener;
    }

    public Void execute(String email, final String password) {
        mesg= null;
        try {

            Map<String, String> params = new HashMap<String, String>();
            params.put("email", email);
            params.put("password", password);
            // The same fixed device_type "2" is sent by the user-info request.
            params.put("token", Pref.getStringValue(caller, "DeviceToken", ""));
            params.put("device_type","2");

            WebInterface webInterface = new WebInterface(caller);
            webInterface.MakePostRequest("login", params, new DataResponseListener() {
                @Override
                public void onResponse(JSONObject jsonDoc) {
                    int res = 0;
                    try {
                        res = jsonDoc.getInt("success");
                        mesg = jsonDoc.getString("message");
                        // Only success == 1 counts as a login. For example, success 0 with message
                        // "Wrong password" skips storage and later toasts that message.
                        if (res == 1)
                        {
                            Pref.setStringValue(caller, "User_Id", jsonDoc.optString("userid"));
                            Pref.setStringValue(caller, "Pref_User_Name", jsonDoc.optString("username"));
                            Pref.setStringValue(caller, "Pref_User_Image", jsonDoc.optString("userImage"));

                            // The local record takes its names from firstName and lastName, while
                            // Pref above stores the separate username value.
                            GetUserInfoResult getUserInfoResult = new GetUserInfoResult();
                            getUserInfoResult.userID = jsonDoc.optString("userid");
                            getUserInfoResult.profilePic = jsonDoc.optString("userImage");
                            getUserInfoResult.Firstname = jsonDoc.optString("firstName");
                            getUserInfoResult.lastName = jsonDoc.optString("lastName");
                            getUserInfoResult.emailId = jsonDoc.optString("emailId");
                            getUserInfoResult.password = password;
                            // This runs before doCallBack, so the listener is told of success only
                            // after the user is stored. If it throws, res becomes -1 and the login
                            // is reported as FAIL even though Pref already holds the new id.
                            new UserBll(caller).updateInsertUser(getUserInfoResult);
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
                    // Network errors become a readable message sent with code 0, so they are
                    // toasted, unlike parse errors (-1) and setup errors (-2).
                    mesg = VolleyErrorHandler.getMessage(error, caller);
                    doCallBack(0, mesg);
                }
            });

        } catch (Exception e) {
            Utils.print(getClass() + " ::execute:: Exception :: ", e);
            doCallBack(-2,"");
        }

        return null;
    }
    /**
     * Code 1 gives SUCCESS with no payload. Any other code gives FAIL, and only codes 0 and above
     * show the message toast first. Requires caller to be an Activity.
     */
    private void doCallBack(final int code,final String mesg) {
        ((Activity)caller).runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (code == 1) {
                        responseListener.onResponse("login", Constant.API_RESULT.SUCCESS, null);
                    } else if (code >= 0) {
                        Utils.tostMessage(caller, mesg, false);
                        responseListener.onResponse("login", Constant.API_RESULT.FAIL, null);
                    } else if (code < 0) {
                        responseListener.onResponse("login", Constant.API_RESULT.FAIL, null);
                    }
                } catch (Exception e) {
                    Utils.print(getClass() + " ::doCallBack:: Exception :: ", e);
                }
            }
        });
    }

}
