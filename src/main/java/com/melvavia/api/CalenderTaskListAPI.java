/*
 * Loads the task entries for one date from CommonBll.taskdatelist into the public objList, without
 * touching the network. It then signals "taskdatelist" to the listener on the UI thread. Listeners
 * fetch the results from objList after a SUCCESS.
 */
package com.melvavia.api;

import android.app.Activity;
import android.content.Context;

import com.melvavia.Model.CalenderTaskListResult;
import com.melvavia.bll.CommonBll;
import com.melvavia.data.Constant;
import com.melvavia.data.Utils;
import com.melvavia.volley.ResponseListener;

import java.util.ArrayList;

public class CalenderTaskListAPI
{
	public ArrayList<CalenderTaskListResult> objList = null;
	public String strDueDate = null;
	private Context caller = null;
	private ResponseListener responseListener = null;
		
	public CalenderTaskListAPI(Context _caller, ResponseListener _responseListener) 
	{
		caller = _caller;
		responseListener = _responseListener;
	}
	
	/**
	 * tempDate is passed unchanged to taskdatelist. If this runs on the UI thread, the callback
	 * fires before execute returns.
	 */
	public Void execute(final String tempDate) 
	{
		try
		{
			// Replaces the previous result list on each call, so objList holds only the latest
			// date's entries, or stays empty if the query fails.
			objList = new ArrayList<CalenderTaskListResult>();
			objList.addAll(new CommonBll(caller).taskdatelist(tempDate));
			
			doCallBack(1, "");
		}
		catch(Exception e)
		{
			Utils.print(getClass() + " ::execute:: Exception :: ", e);
			doCallBack(-2, "");
		}
		return null;
	}

	private void doCallBack(final int code, final String mesg) 
	{
		((Activity) caller).runOnUiThread(new Runnable() 
		{
			@Override
			public void run() {
				try 
				{
					// Only codes 1 and -2 arrive from execute. SUCCESS carries the Integer 1, and
					// the failure is reported without a toast.
					if(code == 1)
						responseListener.onResponse("taskdatelist", Constant.API_RESULT.SUCCESS, code);
					else if(code >= 0)
					{
						Utils.tostMessage(caller, mesg, false);
						responseListener.onResponse("taskdatelist", Constant.API_RESULT.FAIL, null);
					}
					else if(code < 0)
					{
						responseListener.onResponse("taskdatelist", Constant.API_RESULT.FAIL, null);
					}
				} 
				catch(Exception e) 
				{
					Utils.print(getClass() + " ::doCallBack:: Exception :: ", e);
				} 
			}
		});
	}
}
