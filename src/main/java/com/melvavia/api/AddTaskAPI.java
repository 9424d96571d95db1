/*
 * Adds a new task in the same way goals are added. It posts to "add_task" when the task has a goal
 * id and a network is available. When the server returns success 1, the task is stored locally
 * under the returned task_id with flag 0. Otherwise the task is stored locally with flag 1. Every
 * path reports through doCallBack on the UI thread under "add_task". The caller context must be an
 * Activity.
 */
package com.melvavia.api;

import android.app.Activity;
import android.content.Context;

import com.android.volley.VolleyError;
import com.melvavia.Model.TaskListResult;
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

public class AddTaskAPI
{
	private Context caller = null;
	private ResponseListener responseListener = null;
		
	public AddTaskAPI(Context _caller, ResponseListener _responseListener) 
	{
		caller = _caller;
		responseListener = _responseListener;
	}
	
	public Void execute(final TaskListResult taskListResult) 
	{
		try
		{
			// A task whose goalid is empty never reaches the server and goes straight to the local
			// insert. A null goalid throws, and the outer catch reports code -2.
			if(!taskListResult.goalid.isEmpty() && Utils.isNetworkAvailable(caller))
			{
				Map<String, String> map = new HashMap<String, String>();
				map.put("tasktitle", taskListResult.tasktitle);
				map.put("taskDescription", taskListResult.taskDescription);
				map.put("duedate", taskListResult.duedate);
				map.put("created", Utils.millisToDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
				// When type is "0", an empty completion date is sent. When it is missing or empty,
				// "" is sent. Otherwise the current device time is appended, so a stored date
				// value becomes "<date> 14:05:09" if sent at that time.
				map.put("completiondate", taskListResult.type.equalsIgnoreCase("0")
											? "" 
											: taskListResult.completiondate == null || taskListResult.completiondate.isEmpty()
												? ""
												: taskListResult.completiondate + " " + Utils.millisToDate(System.currentTimeMillis(), "HH:mm:ss")
									);
				map.put("user_id", Pref.getStringValue(caller, "User_Id", ""));
				map.put("goal_id", taskListResult.goalid);
				
				map.put("impact", taskListResult.impact);
				// The prority field is sent under the key "priority".
				map.put("priority", taskListResult.prority);
				map.put("start_date", taskListResult.start_date);
				
				new WebInterface(caller).MakePostRequest("add_task", map, new DataResponseListener()
				{
					@Override
					public void onResponse(JSONObject jsonDoc) 
					{
						// The defaults make a reply with missing keys or bad JSON end as code -1,
						// which is a FAIL with no toast.
						int status = -1; String mesg = null;
						try 
						{
							status = jsonDoc.getInt("success");
							mesg = jsonDoc.getString("message");
							if(status == 1)
							{
								//------------- UPDATE LOCAL DATABASE -------------
								taskListResult.taskId = jsonDoc.getString("task_id");
								// The server's task_id is set before the insert so the local row
								// matches the server record.
								new TaskBll(caller).insertTask(taskListResult, null, 0);
							}
						} 
						catch (Exception e)			
						{
							status = -1;
						} 
						doCallBack(status, mesg);
					}
					
					@Override
					public void onFailure(VolleyError error) 
					{
						//------------- OFFLINE -------------
						String msg = new TaskBll(caller).insertTask(taskListResult, null, 1);
						// A blank string from insertTask means the local save worked, which maps
						// to SUCCESS. Any other text is shown and reported as FAIL.
						doCallBack(msg.trim().isEmpty() ? 1 : 0, msg);
					}
				});
			}
			else
			{
				//------------- OFFLINE -------------
				String msg = new TaskBll(caller).insertTask(taskListResult, null, 1);
				doCallBack(msg.trim().isEmpty() ? 1 : 0, msg);
			}
		}
		catch(Exception e)
		{
			Utils.print(getClass() + " ::execute:: Exception :: ", e);
			doCallBack(-2, "");
		}
		return null;
	}

	/**
	 * Code 1 gives SUCCESS. Other non-negative codes toast mesg and give FAIL. Negative codes give
	 * FAIL silently. All of this runs on the UI thread via the Activity.
	 */
	private void doCallBack(final int code, final String mesg) 
	{
		((Activity) caller).runOnUiThread(new Runnable() 
		{
			@Override
			public void run() {
				try 
				{
					if(code == 1)
						responseListener.onResponse("add_task", Constant.API_RESULT.SUCCESS, null);
					else if(code >= 0)
					{
						Utils.tostMessage(caller, mesg, false);
						responseListener.onResponse("add_task", Constant.API_RESULT.FAIL, null);
					}
					else if(code < 0)
					{
						responseListener.onResponse("add_task", Constant.API_RESULT.FAIL, null);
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
