/*
 * Deletes a task on the server and in the local task store, then reports the outcome to the
 * listener on the Activity's UI thread. When the id is not blank and the network is up, execute
 * posts the id and the stored user id. A success reply then calls TaskBll.deleteTask with the
 * parsed id and true. A request failure, a blank id or no network instead deletes by tampId with
 * false and still reports success. doCallBack maps the numeric status to SUCCESS or FAIL, and it
 * casts caller to Activity, so the Context passed in must be one.
 */
package com.melvavia.api;

import android.app.Activity;
import android.content.Context;

import com.android.volley.VolleyError;
import com.melvavia.bll.TaskBll;
import com.melvavia.data.Constant;
import com.melvavia.data.Pref;
import com.melvavia.data.Utils;
import com.melvavia.volley.DataResponseListener;
import com.melvavia.volley.ResponseListener;
import com.melvavia.volley.WebInterface;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DeleteTaskAPI {

    private Context caller = null;
    private ResponseListener responseListener = null;

    public DeleteTaskAPI(Context _caller, ResponseListener _responseListener) {
        this.caller = _caller;
        this.responseListener = _responseListener;
    }

    /**
     * Always returns null; the result arrives only through responseListener. A null id throws on
     * trim, which the outer catch reports as code -2.
     */
    public Void execute(final String id, final int tampId) {
        try {
            // A blank id such as "  " never reaches the server and is removed locally by tampId.
            if (!id.trim().isEmpty() && Utils.isNetworkAvailable(caller)) {

                Map<String, String> param = new HashMap<String, String>();
                param.put("id", id);
                param.put("user_id", Pref.getStringValue(caller, "User_Id", ""));

                new WebInterface(caller).MakePostRequest("delete_task", param, new DataResponseListener() {
                    @Override
                    public void onResponse(JSONObject jsonDoc) {
                        int status = -1;
                        String mesg = null;
                        try {
                            status = jsonDoc.getInt("success");
                            mesg = jsonDoc.getString("message");
                            // Integer.parseInt throws for a non-numeric id, so a server-only
                            // success with such an id still ends up as status -1.
                            if (status == 1) {
                                new TaskBll(caller).deleteTask(Integer.parseInt(id),true);
                            }
                        } catch (Exception e) {
                            // Missing "success" or "message" keys and parse errors all become -1,
                            // which doCallBack reports as FAIL without a toast.
                            status = -1;
                        }
                        doCallBack(status, mesg);
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        // Server unreachable: remove the task locally only
                        new TaskBll(caller).deleteTask(tampId,false);
                        doCallBack(1,"");
                    }
                });
            } else {
                // Both the offline path and onFailure report code 1, so the caller sees SUCCESS
                // even though only the local row was removed.
                new TaskBll(caller).deleteTask(tampId,false);
                doCallBack(1,"");
            }
        } catch (Exception e) {
            Utils.print(getClass() + " ::" + "execute" + ":: Exception :: ", e);
            doCallBack(-2,"");
        }
        return null;
    }

    /**
     * Code 1 gives SUCCESS. Any other non-negative code, such as a server "success" of 0, first
     * toasts mesg and then gives FAIL. A negative code, -1 for a parse error or -2 for an
     * exception, gives FAIL silently.
     */
    private void doCallBack(final int code, final String mesg) {
        ((Activity) caller).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (code == 1) {
                        responseListener.onResponse("delete_task", Constant.API_RESULT.SUCCESS, null);
                    } else if (code >= 0) {
                        Utils.tostMessage(caller, mesg, false);
                        responseListener.onResponse("delete_task", Constant.API_RESULT.FAIL, null);
                    } else if (code < 0) {
                        responseListener.onResponse("delete_task", Constant.API_RESULT.FAIL, null);
                    }
                } catch (Exception e) {
                    Utils.print(getClass() + " ::" + "doCallBack" + ":: Exception :: ", e);
                }
            }
        });
    }
}
