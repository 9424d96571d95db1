/*
 * Builds the data for one analysis screen from local storage through CommonBll, with no network
 * access. execute fills a pie list plus four task lists taken by position from the overdue query.
 * It then notifies the listener on the UI thread under "mypivi_analysis", and the caller reads the
 * public lists after SUCCESS.
 */
package com.melvavia.api;

import android.app.Activity;
import android.content.Context;

import com.melvavia.Model.PieAnalysisResult;
import com.melvavia.Model.TaskListResult;
import com.melvavia.bll.CommonBll;
import com.melvavia.data.Constant;
import com.melvavia.data.Utils;
import com.melvavia.volley.ResponseListener;

import java.util.ArrayList;

public class MyPiviAnalysisAPI {
    private Context caller;
    private ResponseListener responseListener;


    public MyPiviAnalysisAPI(Context _caller, ResponseListener _responseListener) {
        caller=_caller; responseListener =_responseListener;
    }
    public ArrayList<PieAnalysisResult> objPiviList=null;
    public ArrayList<TaskListResult> objAdvanceTheirList=null;
    public ArrayList<TaskListResult> objAdvanceMutalList=null;
    public ArrayList<TaskListResult> objAdvanceYourList=null;
    public ArrayList<TaskListResult> objLowBenefitList=null;
    /**
     * Runs synchronously on the calling thread. Each call replaces all five lists with new ones,
     * and only tempId is passed to CommonBll.
     */
    public Void execute(String goalid, String tempId) {
        try{
            CommonBll commonBll =new CommonBll(caller);
            objPiviList= new ArrayList<PieAnalysisResult>();
            objAdvanceMutalList= new ArrayList<TaskListResult>();
            objAdvanceTheirList= new ArrayList<TaskListResult>();
            objAdvanceYourList= new ArrayList<TaskListResult>();
            objLowBenefitList= new ArrayList<TaskListResult>();

            objPiviList.addAll(commonBll.getMYPIVIAnaylisy(tempId));
            // The overdue query returns a group of lists read by index: 0 their, 1 mutual, 2 your,
            // 3 low benefit. It is run once per index, four queries in total. Fewer than four
            // groups throws and reports FAIL with the lists partly filled.
            objAdvanceTheirList.addAll(commonBll.getMYPIVIAnaylisyOverDue(tempId).get(0));
            objAdvanceMutalList.addAll(commonBll.getMYPIVIAnaylisyOverDue(tempId).get(1));
            objAdvanceYourList.addAll(commonBll.getMYPIVIAnaylisyOverDue(tempId).get(2));
            objLowBenefitList.addAll(commonBll.getMYPIVIAnaylisyOverDue(tempId).get(3));

            doCallBack(1,"");
        } catch (Exception e) {
            Utils.print(getClass() + " ::execute:: Exception :: ", e);
            doCallBack(-2,"");
        }

        return null;
    }
    /**
     * Success passes the Integer 1 rather than the lists, and every other code gives FAIL with
     * null. The cast requires caller to be an Activity.
     */
    private void doCallBack(final int code,final String mesg) {
        ((Activity)caller).runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (code == 1) {
                        responseListener.onResponse("mypivi_analysis", Constant.API_RESULT.SUCCESS, code);
                    } else if (code >= 0) {
                        responseListener.onResponse("mypivi_analysis", Constant.API_RESULT.FAIL, null);
                    } else if (code < 0) {
                        responseListener.onResponse("mypivi_analysis", Constant.API_RESULT.FAIL, null);
                    }
                } catch (Exception e) {
                    Utils.print(getClass() + " ::doCallBack:: Exception :: ", e);
                }
            }
        });
    }

}
