/*
 * Loads the scheduler entries from local storage through CommonBll into a public list and tells
 * the listener on the UI thread, under "scheduler", whether that worked.
 */
package com.melvavia.api;

import android.app.Activity;
import android.content.Context;

import com.melvavia.Model.SchedulerListResult;
import com.melvavia.bll.CommonBll;
import com.melvavia.data.Constant;
import com.melvavia.data.Utils;
import com.melvavia.volley.ResponseListener;

import java.util.ArrayList;

public class SchedulerAPI {
    private Context caller;
    private ResponseListener responseListener;


    public SchedulerAPI(Context _caller, ResponseListener _responseListener) {
        caller=_caller; responseListener =_responseListener;
    }

    public ArrayList<SchedulerListResult> objList=null;
    public String strDueDate=null;

    /**
     * Runs synchronously. The list is replaced on each call, so a caller holding the old reference
     * keeps the old entries.
     */
    public Void execute() {
        try{
            objList= new ArrayList<SchedulerListResult>();
            objList.addAll(new CommonBll(caller).scheduler());

            doCallBack(1,"");
        } catch (Exception e) {
            Utils.print(getClass() + " ::execute:: Exception :: ", e);
            doCallBack(-2,"");
        }

        return null;
    }
    /**
     * Success passes the Integer 1, so read objList for the entries. Any other code reports FAIL
     * with null, and caller must be an Activity for the UI-thread post.
     */
    private void doCallBack(final int code,final String mesg) {
        ((Activity)caller).runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (code == 1) {
                        responseListener.onResponse("scheduler", Constant.API_RESULT.SUCCESS, code);
                    } else if (code >= 0) {
                        responseListener.onResponse("scheduler", Constant.API_RESULT.FAIL, null);
                    } else if (code < 0) {
                        responseListener.onResponse("scheduler", Constant.API_RESULT.FAIL, null);
                    }
                } catch (Exception e) {
                    Utils.print(getClass() + " ::doCallBack:: Exception :: ", e);
                }
            }
        });
    }

}
