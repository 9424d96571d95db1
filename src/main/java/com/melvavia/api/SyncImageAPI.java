/*
 * Uploads local image files in one multipart request to "multiuploadimage", then records the names
 * the server returns in the local image rows. execute keeps only beans whose imgPath names an
 * existing file. On a reply with success 1, the result array is read by position against that kept
 * list and each bean is saved through CommonBll. Every outcome reaches the listener on the UI
 * thread through doCallBack.
 */
package com.melvavia.api;

import android.app.Activity;
import android.content.Context;

import com.android.volley.VolleyError;
import com.melvavia.Model.ImageBean;
import com.melvavia.bll.CommonBll;
import com.melvavia.data.Constant;
import com.melvavia.data.Utils;
import com.melvavia.volley.DataPart;
import com.melvavia.volley.DataResponseListener;
import com.melvavia.volley.ResponseListener;
import com.melvavia.volley.VolleyMultipartRequest;
import com.melvavia.volley.WebInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncImageAPI {
    private Context caller;
    private ResponseListener responseListener;
    public String imageNameResponse = null;
    /**
     * Beans actually uploaded, in upload order. The callback pairs result[i] with
     * dataValue.get(i), so this order must match the part numbering.
     */
    ArrayList<ImageBean> dataValue = null;

    public SyncImageAPI(Context _caller, ResponseListener _responseListener) {
        this.caller = _caller;
        this.responseListener = _responseListener;
    }

    /**
     * Returns null at once. A null objList, or a file that cannot be read into bytes, is caught
     * and reported as code -2, a silent FAIL.
     */
    public Void execute(ArrayList<ImageBean> objList) {

        try
        {
            Map<String, DataPart> map = new HashMap<>();
            dataValue = new ArrayList<>();
            File f = null;
            int count = 0;
            for (ImageBean imgBean : objList) {
                f= new File(imgBean.imgPath);
                // Missing files are skipped without affecting count, so part names stay
                // consecutive. With three beans where the second file is missing, parts are image0
                // and image1, and dataValue holds the first and third beans.
                if(f.exists()) {
                    dataValue.add(imgBean);
                    // Every file is labelled image/jpeg whatever its real format.
                    map.put("image" + count, new DataPart(f.getName(), VolleyMultipartRequest.convertFileToByteArray(f), "image/jpeg"));
                    count++;
                }
            }

            new WebInterface(caller).makeMultipartRequest(map, "multiuploadimage", new DataResponseListener() {
                @Override
                public void onResponse(JSONObject jsonDoc) {
                    int status=-1;
                    String mesg=null;
                    try {
                        status = jsonDoc.getInt("success");
                        if(status==1)
                        {
                            // When result is null, nothing is updated, but status 1 still reports
                            // SUCCESS.
                            if(!jsonDoc.isNull("result")) {
                                JSONArray jsonArray = jsonDoc.getJSONArray("result");
                                // Iterates over the kept beans, not the reply. If the array has
                                // fewer entries than dataValue, getString throws and the outcome
                                // becomes a silent FAIL after the earlier beans were saved.
                                for(int i=0;i<dataValue.size();i++) {
                                    dataValue.get(i).imgPath=jsonArray.getString(i);
                                    new CommonBll(caller).updateImagePathData(dataValue.get(i));
                                }
                            }
                        }
                    } catch (Exception e) {
                        status = -1;
                    }
                    // No message is read from this reply, so mesg is null here.
                    doCallBack(status, mesg);
                }

                @Override
                public void onFailure(VolleyError error) {
                    doCallBack(-2, "");
                }
            });
        } catch (Exception e) {
            Utils.print(getClass() + " ::execute:: Exception :: ", e);
            doCallBack(-2, "");
        }
        return null;
    }

    /**
     * Code 1 is success; other non-negative codes show mesg in a toast and fail; negative codes
     * fail silently. The cast requires the Context to be an Activity.
     */
    private void doCallBack(final int code, final String mesg) {
        ((Activity) caller).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (code == 1) {
                        responseListener.onResponse("multiuploadimage", Constant.API_RESULT.SUCCESS, null);
                    } else if (code >= 0) {
                        Utils.tostMessage(caller, mesg, false);
                        responseListener.onResponse("multiuploadimage", Constant.API_RESULT.FAIL, null);
                    } else if (code < 0) {
                        responseListener.onResponse("multiuploadimage", Constant.API_RESULT.FAIL, null);
                    }

                } catch (Exception e) {
                    Utils.print(getClass() + " ::doCallBack:: Exception :: ", e);

                }
            }
        });
    }

}
