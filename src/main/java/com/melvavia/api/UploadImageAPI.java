/*
 * Uploads a local image file to the server as a multipart request and reports the outcome to a
 * ResponseListener. execute checks that the file exists and is within a 2 MB limit, then sends its
 * bytes and routes the server's JSON reply or the network failure through doCallBack. doCallBack
 * turns an integer code into SUCCESS or FAIL and posts it on the UI thread. The name returned by
 * the server is stored in the public imageNameResponse field. The Context passed in must be an
 * Activity, because results are posted with runOnUiThread.
 */
package com.melvavia.api;

import android.app.Activity;
import android.content.Context;

import com.android.volley.VolleyError;
import com.melvavia.data.Constant;
import com.melvavia.data.Utils;
import com.melvavia.volley.DataPart;
import com.melvavia.volley.DataResponseListener;
import com.melvavia.volley.ResponseListener;
import com.melvavia.volley.VolleyMultipartRequest;
import com.melvavia.volley.WebInterface;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UploadImageAPI {

    private Context caller;
    private ResponseListener responseListener;
    /**
     * Stays null until a network callback sets it; a reply whose success value is 1 stores the
     * server's name here.
     */
    public String imageNameResponse=null;

    /**
     * The context is later cast to Activity, so any other kind of Context makes the result
     * callbacks fail with ClassCastException.
     */
    public UploadImageAPI(Context aCaller,ResponseListener aResponseListener) {
        this.caller=aCaller;
        this.responseListener=aResponseListener;
    }

    /**
     * Always returns null; the outcome reaches the caller only through the listener.
     */
    public Void execute(final String fileName) {
        try {
            final File file = new File(fileName);
            if (!file.exists()) {
                ((Activity) caller).runOnUiThread(new Runnable() {
                    public void run() {
                        responseListener.onResponse(":9989/api/upload", Constant.API_RESULT.FAIL,null);
                    }
                });
            } else if (file.length() > 2097152) {
                // 2097152 bytes is 2 x 1024 x 1024, so a file of exactly that size passes and one
                // byte more is rejected; this branch calls the listener directly instead of
                // posting to the UI thread.
                Utils.tostMessage(caller, " File size is very large. Please upload image less than 2MB.", false);
                responseListener.onResponse(":9989/api/upload", Constant.API_RESULT.FAIL,null);
            } else {
                Map<String, DataPart> params = new HashMap<>();
                // The whole file is read into memory, and the size check above bounds this to 2
                // MiB.
                params.put("Profilepic", new DataPart(file.getName(), VolleyMultipartRequest.convertFileToByteArray(file), "image/jpeg"));
                WebInterface vObj = new WebInterface(caller);
                vObj.makeMultipartRequest(params, ":9989/api/upload", new DataResponseListener() {
                    public void onResponse(JSONObject jsonDoc) {
                        String mesg = "";
                        int status = -1;

                        // A missing key or unparsable reply lands in the catch, giving status -1
                        // and a FAIL with no toast; a reply with success 0 and name "x" shows "x"
                        // as a toast before failing.
                        try {
                            mesg = jsonDoc.getString("name");
                            status = jsonDoc.getInt("success");
                            if (status == 1) {
                                imageNameResponse = jsonDoc.getString("name");
                            }

                        } catch (Exception ex) {
                            status = -1;
                        }
                        doCallBack(status, mesg);
                    }

                    public void onFailure(VolleyError error) {
                        imageNameResponse = fileName;
                        doCallBack(1, "");
                    }
                });
            }
        } catch (Exception ex) {
            Utils.print(getClass() + " ::execute:: Exception :: ", ex);
            // -2 marks a local exception, so doCallBack reports FAIL without showing a toast.
            doCallBack(-2, "");
        }
        return null;
    }


    private void doCallBack(final int code, final String mesg) {
        ((Activity) caller).runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // Code 1 maps to SUCCESS, other non-negative codes such as 0 toast mesg and
                    // then report FAIL, and negative codes report FAIL alone.
                    if (code == 1) {
                        responseListener.onResponse(":9989/api/upload", Constant.API_RESULT.SUCCESS,null);
                    } else if (code >= 0) {
                        Utils.tostMessage(caller,mesg,false);
                        responseListener.onResponse(":9989/api/upload", Constant.API_RESULT.FAIL,null);
                    } else if (code < 0) {
                        responseListener.onResponse(":9989/api/upload", Constant.API_RESULT.FAIL,null);
                    }
                }catch (Exception ex){
                    Utils.print(getClass()+" ::doCallBack:: Exception :: ",ex);
                }
            }
        });
    }
}
