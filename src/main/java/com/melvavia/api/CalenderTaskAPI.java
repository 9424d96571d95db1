/*
 * Loads the tasks for one month and year from CommonBll.taskmonthlist into the public objList,
 * with no network call. It then reports under "taskmonthlist" through doCallBack on the UI thread.
 * Callers read objList once SUCCESS arrives.
 */
package com.melvavia.api;

import android.app.Activity;
import android.content.Context;

import com.melvavia.Model.TaskListResult;
import com.melvavia.bll.CommonBll;
import com.melvavia.data.Constant;
import com.melvavia.data.Utils;
import com.melvavia.volley.ResponseListener;

import java.util.ArrayList;

public class CalenderTaskAPI 
{
	public ArrayList<TaskListResult> objList = null;
	public String strDueDate = null;
	private Context caller = null;
	private ResponseListener responseListener = null;
		
	public CalenderTaskAPI(Context _caller, ResponseListener _responseListener) 
	{
		caller = _caller;
		responseListener = _responseListener;
	}
	
	/**
	 * Runs on the calling thread. If that is the UI thread, Activity.runOnUiThread runs the
	 * callback at once, before execute returns.
	 */
	public Void execute(final String month,final String year) 
	{
		try
		{
			// A new list is made on each call, so results from earlier calls are replaced rather
			// than added to. If the query throws, objList stays empty.
			objList = new ArrayList<TaskListResult>();
			objList.addAll(new CommonBll(caller).taskmonthlist(month,year));
			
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
					// execute only passes 1 or -2, so the outcome is either SUCCESS, carrying the
					// Integer 1 as responseObject, or a silent FAIL with null.
					if(code == 1)
						responseListener.onResponse("taskmonthlist", Constant.API_RESULT.SUCCESS, code);
					else if(code >= 0)
					{
						Utils.tostMessage(caller, mesg, false);
						responseListener.onResponse("taskmonthlist", Constant.API_RESULT.FAIL, null);
					}
					else if(code < 0)
					{
						responseListener.onResponse("taskmonthlist", Constant.API_RESULT.FAIL, null);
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
