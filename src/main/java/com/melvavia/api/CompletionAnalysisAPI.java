/*
 * Builds the completion analysis from local data only. It calls CommonBll.taskcompletionanalysis
 * and splits the ValueBean into four public lists: completed and not-completed
 * CompletionListResult entries, and completed and not-completed tasks. It then reports
 * "taskcompletionanalysis" to the listener on the UI thread. Callers read the four lists after
 * SUCCESS.
 */
package com.melvavia.api;

import android.app.Activity;
import android.content.Context;

import com.melvavia.Model.CompletionListResult;
import com.melvavia.Model.TaskListResult;
import com.melvavia.Model.ValueBean;
import com.melvavia.bll.CommonBll;
import com.melvavia.data.Constant;
import com.melvavia.data.Utils;
import com.melvavia.volley.ResponseListener;

import java.util.ArrayList;

public class CompletionAnalysisAPI 
{
	public ArrayList<CompletionListResult> objListCompleted = null;
	public ArrayList<CompletionListResult> objListInCompleted = null;
	
	public ArrayList<TaskListResult> objListCompletedTask = null;
	public ArrayList<TaskListResult> objListInCompletedTask = null;
	
	private Context caller = null;
	private ResponseListener responseListener = null;
		
	public CompletionAnalysisAPI(Context _caller, ResponseListener _responseListener) 
	{
		caller = _caller;
		responseListener = _responseListener;
	}
	
	public Void execute() 
	{
		try
		{
			// All four lists are recreated before the query, so results from earlier runs never
			// mix with the new ones.
			objListCompleted = new ArrayList<CompletionListResult>();
			objListInCompleted = new ArrayList<CompletionListResult>();
			objListCompletedTask = new ArrayList<TaskListResult>();
			objListInCompletedTask = new ArrayList<TaskListResult>();
			
			ValueBean bean = new CommonBll(caller).taskcompletionanalysis();
			// Index 0 of each bean list feeds the completed lists and index 1 feeds the
			// not-completed lists. Each bean list needs at least two entries.
			objListCompleted.addAll(bean.objList1.get(0));
			objListInCompleted.addAll(bean.objList1.get(1));
			// If the bean lacks an entry, the copy throws partway and code -2 is reported. Lists
			// filled before the throw keep their data, so objList1 with a single entry leaves
			// objListCompleted filled and the other three empty.
			objListCompletedTask.addAll(bean.objList.get(0));
			objListInCompletedTask.addAll(bean.objList.get(1));
			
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
					// execute sends only 1 or -2. SUCCESS carries the Integer 1, and the failure
					// is silent.
					if(code == 1)
						responseListener.onResponse("taskcompletionanalysis", Constant.API_RESULT.SUCCESS, code);
					else if(code >= 0)
					{
						Utils.tostMessage(caller, mesg, false);
						responseListener.onResponse("taskcompletionanalysis", Constant.API_RESULT.FAIL, null);
					}
					else if(code < 0)
					{
						responseListener.onResponse("taskcompletionanalysis", Constant.API_RESULT.FAIL, null);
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
