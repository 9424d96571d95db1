/*
 * Registers a new account by posting the profile fields of a GetUserInfoResult and the stored
 * device token to the "signup" endpoint through WebInterface. When the reply reports success 1,
 * the returned user id, name and image go into preferences and the user row is written locally
 * through UserBll. Every outcome goes through doCallBack, which moves to the UI thread and tells
 * the listener SUCCESS or FAIL under the tag "signup".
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

public class SignupAPI {
    private Context caller;
    private ResponseListener responseListener;
    /**
     * Holds the last message for doCallBack. It is reset on each execute and filled later by the
     * request callbacks.
     */
    String mesg = null;

    public SignupAPI(Context _caller, ResponseListener _responseListener) {
        this.caller = _caller;
        this.responseListener = _responseListener;
    }

    /**
     * Returns null at once, and the result arrives later through the ResponseListener. A failure
     * while building the request is reported as code -2, a silent FAIL. A null profilePic is one
     * such failure, since contains throws on it.
     */
    public Void execute(final GetUserInfoResult getUserInfoResult) {
        mesg = null;
        try {
            Map<String, String> map = new HashMap<>();
            map.put("Firstname", getUserInfoResult.Firstname);
            map.put("lastName", getUserInfoResult.lastName);
            map.put("emailId", getUserInfoResult.emailId);
            map.put("Password", getUserInfoResult.password);
            // A value containing a slash is sent as an empty string. For example, "a.jpg" is sent
            // as is, but "dir/a.jpg" is sent as "".
            map.put("Profilepic", getUserInfoResult.profilePic.contains("/")?"":getUserInfoResult.profilePic);
            map.put("device_type", "2");
            map.put("token", Pref.getStringValue(caller,"DeviceToken",""));

            new WebInterface(caller).MakePostRequest("signup", map, new DataResponseListener() {
                @Override
                public void onResponse(JSONObject jsonDoc) {
                    Utils.print("===================== Json >> " + jsonDoc.toString());
                    // A missing key or a bad type throws and leaves status at -1, which fails
                    // without a toast.
                    int status = -1;
                    try {
                        status = jsonDoc.getInt("success");
                        mesg = jsonDoc.getString("message");
                        if (status == 1) {
                            getUserInfoResult.userID = jsonDoc.getString("userid");
                            Pref.setStringValue(caller, "User_Id", jsonDoc.getString("userid"));
                            Pref.setStringValue(caller,"Pref_User_Name", jsonDoc.getString("username"));
                            Pref.setStringValue(caller,"Pref_User_Image", jsonDoc.getString("userImage"));
                            new UserBll(caller).updateInsertUser(getUserInfoResult);}

                    } catch (Exception e) {
                        status = -1;
                    }
                    doCallBack(status, mesg);
                }

                @Override
                public void onFailure(VolleyError error) {
                    // Transport errors use code 0 so the handler's message is shown in a toast.
                    mesg = VolleyErrorHandler.getMessage(error, caller);
                    doCallBack(0, mesg);

                }
            });
        } catch (Exception e) {
            Utils.print(getClass() + " ::execute:: Exception :: ", e);
            doCallBack(-2, "");


        }
        return null;

    }

    /**
     * Code 1 is success; any other non-negative code shows mesg in a toast and then fails;
     * negative codes fail silently. The cast sits outside the try, so a Context that is not an
     * Activity throws before anything is posted.
     */
    private void doCallBack(final int code, final String mesg) {
        ((Activity)caller).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (code == 1) {
                        responseListener.onResponse("signup", Constant.API_RESULT.SUCCESS, null);
                    }else if(code>=0){
                        Utils.tostMessage(caller,mesg,false);
                        responseListener.onResponse("signup", Constant.API_RESULT.FAIL,null);
                    }
                    else if(code<0){
                        responseListener.onResponse("signup", Constant.API_RESULT.FAIL, null);
                    }

                } catch (Exception e) {
                    Utils.print(getClass() + " ::doCallBack:: Exception :: ", e);

                }
            }
        });
    }

}
