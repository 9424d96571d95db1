/*
 * Gathers the data for the general analysis screen from local storage through CommonBll: an
 * overdue count, pie zones, overdue tasks, this week's tasks and goal progress. execute runs these
 * queries on the calling thread and stores the results in public fields. It then posts the outcome
 * to the listener on the UI thread under "pivi_analysis".
 */
package com.melvavia.api;

import android.app.Activity;
import android.content.Context;

import com.melvavia.Model.GoalListResult;
import com.melvavia.Model.PieAnalysisResult;
import com.melvavia.Model.TaskListResult;
import com.melvavia.bll.CommonBll;
import com.melvavia.data.Constant;
import com.melvavia.data.Utils;
import com.melvavia.volley.ResponseListener;

import java.util.ArrayList;

public class PiviAnalysisAPI {
    private Context caller;
    private ResponseListener responseListener;


    public PiviAnalysisAPI(Context _caller, ResponseListener _responseListener) {
        caller=_caller; responseListener =_responseListener;
    }
    public ArrayList<PieAnalysisResult> objPiviList=null;
    public ArrayList<GoalListResult> objProgressList=null;
    public ArrayList<TaskListResult> objOverDueList=null;
    public ArrayList<TaskListResult> objThisWeekList=null;

    /**
     * Holds the overdue count as text, so a count of 3 becomes "3". It stays null until execute
     * reaches it.
     */
    public String overDueCount=null;

    public Void execute() {
        try{
            CommonBll commonBll =new CommonBll(caller);
            objPiviList= new ArrayList<PieAnalysisResult>();
            objOverDueList= new ArrayList<TaskListResult>();
            objThisWeekList= new ArrayList<TaskListResult>();
            objProgressList= new ArrayList<GoalListResult>();

            // The count is taken first, so if it throws, all four lists stay empty and FAIL is
            // reported.
            overDueCount=""+commonBll.piviAnalysisOverDue();
            // Each list query below is passed null as its argument.
            objPiviList.addAll(commonBll.getPIVIAnaylisyZone(null));
            objOverDueList.addAll(commonBll.getPIVIAnaylisyOverDue(null));
            objThisWeekList.addAll(commonBll.getPIVIAnaylisyWeek(null));
            objProgressList.addAll(commonBll.getPIVIAnaylisyProgress(null));

            doCallBack(1,"");
        } catch (Exception e) {
            Utils.print(getClass() + " ::execute:: Exception :: ", e);
            doCallBack(-2,"");
        }

        return null;
    }
    /**
     * Success passes the Integer 1, and the lists are read from the fields. Any other code reports
     * FAIL with null. Caller must be an Activity.
     */
    private void doCallBack(final int code,final String mesg) {
        ((Activity)caller).runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (code == 1) {
                        responseListener.onResponse("pivi_analysis", Constant.API_RESULT.SUCCESS, code);
                    } else if (code >= 0) {
                        responseListener.onResponse("pivi_analysis", Constant.API_RESULT.FAIL, null);
                    } else if (code < 0) {
                        responseListener.onResponse("pivi_analysis", Constant.API_RESULT.FAIL, null);
                    }
                } catch (Exception e) {
                    Utils.print(getClass() + " ::doCallBack:: Exception :: ", e);
                }
            }
        });
    }

}
