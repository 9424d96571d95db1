/*
 * Sends an email id and token to the "forgot_password" endpoint and reports the reply to the
 * listener on the Activity's UI thread. The reply's "success" value becomes the callback code. A
 * network failure becomes code 0 carrying the text from VolleyErrorHandler, and an exception while
 * building the request becomes -2. The message travels through the mesg field, which execute
 * resets and the anonymous listener writes. doCallBack shows that message as a toast only for
 * non-negative codes other than 1.
 */
package com.melvavia.api;

import android.app.Activity;
import android.content.Context;

import com.android.volley.VolleyError;
import com.melvavia.data.Constant;
import com.melvavia.data.Utils;
import com.melvavia.volley.DataResponseListener;
import com.melvavia.volley.ResponseListener;
import com.melvavia.volley.VolleyErrorHandler;
import com.melvavia.volley.WebInterface;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ForgotPasswordAPI {

    private Context caller = null;
    private ResponseListener responseListener = null;

    /**
     * Shared between execute and the response listener; it is reset at each call, so overlapping
     * calls on one instance overwrite each other's message.
     */
    String mesg = null;


    public ForgotPasswordAPI(Context _caller, ResponseListener _responseListener) {
        this.caller = _caller;
        this.responseListener = _responseListener;
    }

    public Void execute(String emailid,String token) {

        // This status is used only by the catch below; the listener declares its own status
        // variable.
        int status = -1;
        this.mesg = null;
        try {
            Map<String, String> param = new HashMap<String, String>();
            param.put("emailid", emailid);
            param.put("token", token);

            new WebInterface(caller).MakePostRequest("forgot_password", param, new DataResponseListener() {
                @Override
                public void onResponse(JSONObject jsonDoc) {
                    int status = -1;
                    try {
                        status = jsonDoc.getInt("success");
                        mesg = jsonDoc.getString("message");
                    } catch (Exception e) {
                        // This exception text is only logged: with code -1, doCallBack takes the
                        // silent FAIL branch and shows no toast.
                        status = -1;
                        mesg = "Exception :: " + getClass() + " :: " + "parse" + "() :: " + e.getLocalizedMessage();
                        Utils.print(getClass() + " ::" + "parse" + ":: Exception :: ", e);
                    }
                    doCallBack(status, mesg);
                }

                @Override
                public void onFailure(VolleyError error) {
                    // The handled error text is shown as a toast.
                    mesg = VolleyErrorHandler.getMessage(error, caller);
                    // Code 0 falls into the non-negative branch of doCallBack, so the handled
                    // error text is what the user sees before FAIL is reported.
                    doCallBack(0, mesg);
                }
            });
        } catch (Exception e) {
            status = -2;
            Utils.print(getClass() + " ::" + "execute" + ":: Exception :: ", e);
            doCallBack(status, "");
        }
        return null;
    }

    /**
     * Code 1 gives SUCCESS. Other non-negative codes toast mesg and give FAIL. Negative codes give
     * FAIL with no toast.
     */
    private void doCallBack(final int code, final String mesg) {
        ((Activity) caller).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (code == 1) {
                        responseListener.onResponse("forgot_password", Constant.API_RESULT.SUCCESS, null);
                    } else if (code >= 0) {
                        Utils.tostMessage(caller, mesg, false);
                        responseListener.onResponse("forgot_password", Constant.API_RESULT.FAIL, null);
                    } else if (code < 0) {
                        responseListener.onResponse("forgot_password", Constant.API_RESULT.FAIL, null);
                    }
                } catch (Exception e) {
                    Utils.print(getClass() + " ::" + "doCallBack" + ":: Exception :: ", e);
                }
            }
        });
    }
}
