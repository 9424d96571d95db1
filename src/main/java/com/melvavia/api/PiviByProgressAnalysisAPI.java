/*
 * Loads the progress analysis from local storage with one CommonBll call and copies its two result
 * lists into public fields. It then posts SUCCESS or FAIL to the listener on the UI thread under
 * "pivi_by_progress_analysis".
 */
package com.melvavia.api;

import android.app.Activity;
import android.content.Context;

import com.melvavia.Model.PiviByProgressAnalysisResult;
import com.melvavia.Model.TaskListResult;
import com.melvavia.Model.ValueBean;
import com.melvavia.bll.CommonBll;
import com.melvavia.data.Constant;
import com.melvavia.data.Utils;
import com.melvavia.volley.ResponseListener;

import java.util.ArrayList;

public class PiviByProgressAnalysisAPI {
    private Context caller;
    private ResponseListener responseListener;


    public PiviByProgressAnalysisAPI(Context _caller, ResponseListener _responseListener) {
        caller=_caller; responseListener =_responseListener;
    }
    public ArrayList<PiviByProgressAnalysisResult> objList=null;
    public ArrayList<TaskListResult> objListtask=null;

    /**
     * Both lists are recreated before the query, so a failure in the query leaves them empty
     * rather than holding the previous run's data.
     */
    public Void execute() {
        try {
            objList = new ArrayList<PiviByProgressAnalysisResult>();
            objListtask = new ArrayList<TaskListResult>();

            // One call returns both lists. A null in either field of the bean throws at addAll and
            // reports FAIL.
            ValueBean valueBean = new CommonBll(caller).piviByProgressAnalysis();
            objList.addAll(valueBean.objListProgressAnalysis);
            objListtask.addAll(valueBean.objListtask);

            doCallBack(1, "");
        } catch (Exception e) {
            Utils.print(getClass() + " ::execute:: Exception :: ", e);
            doCallBack(-2, "");
        }

        return null;
    }
    /**
     * Code 1 passes the Integer 1. Any other code reports FAIL, with a toast of mesg for codes 0
     * and above. Caller must be an Activity.
     */
    private void doCallBack(final int code,final String mesg) {
        ((Activity)caller).runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (code == 1) {
                        responseListener.onResponse("pivi_by_progress_analysis", Constant.API_RESULT.SUCCESS, code);
                    } else if (code >= 0) {
                        Utils.tostMessage(caller, mesg, false);
                        responseListener.onResponse("pivi_by_progress_analysis", Constant.API_RESULT.FAIL, null);
                    } else if (code < 0) {
                        responseListener.onResponse("pivi_by_progress_analysis", Constant.API_RESULT.FAIL, null);
                    }
                } catch (Exception e) {
                    Utils.print(getClass() + " ::doCallBack:: Exception :: ", e);
                }
            }
        });
    }

}
