/*
 * Adds a new goal, trying the server first and the local database otherwise. With a network,
 * execute posts the goal's fields to "add_goal"; a reply with success 1 stores the goal locally
 * under the returned goal_id. Offline, or when the request fails, the goal is stored locally with
 * flag 1 instead. Every path ends in doCallBack, which reports SUCCESS or FAIL under "add_goal" on
 * the UI thread. The caller context must be an Activity, because doCallBack casts it.
 */
package com.melvavia.api;

import android.app.Activity;
import android.content.Context;

import com.android.volley.VolleyError;
import com.melvavia.Model.GoalListResult;
import com.melvavia.bll.GoalBll;
import com.melvavia.data.Constant;
import com.melvavia.data.Pref;
import com.melvavia.data.Utils;
import com.melvavia.volley.DataResponseListener;
import com.melvavia.volley.ResponseListener;
import com.melvavia.volley.WebInterface;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AddGoalAPI 
{
	private Context caller = null;
	private ResponseListener responseListener = null;
		
	public AddGoalAPI(Context _caller, ResponseListener _responseListener) 
	{
		caller = _caller;
		responseListener = _responseListener;
	}
	
	public Void execute(final GoalListResult goalListResult) 
	{
		try
		{
			if(Utils.isNetworkAvailable(caller))
			{
				Map<String, String> map = new HashMap<String, String>();
				map.put("goaltitle", goalListResult.goaltitle);
				map.put("goalDescription", goalListResult.goalDescription);
				// Stamps the goal with the device clock at send time, in the form yyyy-MM-dd
				// HH:mm:ss.
				map.put("created", Utils.millisToDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
				map.put("duedate", goalListResult.duedate);
				map.put("completiondate", goalListResult.completiondate);
				// Sends an empty string when no "User_Id" preference is stored.
				map.put("user_id", Pref.getStringValue(caller, "User_Id", ""));
				map.put("CompleteStatus", goalListResult.goalcompletiontype);
				// Any value containing "/" is sent as "", so only values without a slash reach the
				// server. A null goal_image throws, and the outer catch reports code -2.
				map.put("goal_image", goalListResult.goal_image.contains("/") ? "" : goalListResult.goal_image);
				map.put("measured",goalListResult.measured);
				
				new WebInterface(caller).MakePostRequest("add_goal", map, new DataResponseListener()
				{
					@Override
					public void onResponse(JSONObject jsonDoc) 
					{
						// Starts at -1, so a reply that cannot be parsed ends as a FAIL with no
						// toast.
						int status = -1; String mesg = null;
						try 
						{
							status = jsonDoc.getInt("success");
							mesg = jsonDoc.getString("message");
							// Only status 1 touches the local database. Any other non-negative
							// status shows the server's message and reports FAIL.
							if(status == 1)
							{
								//------------- UPDATE LOCAL DATABASE -------------
								goalListResult.goalId = jsonDoc.getString("goal_id");
								// Flag 0 is used when the server accepted the goal, and the id is
								// set first so the local row carries the server id.
								new GoalBll(caller).insertGoal(goalListResult, null, 0);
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
						//------------- UPDATE LOCAL DATABASE -------------
						String msg = new GoalBll(caller).insertGoal(goalListResult, null, 1);
						// insertGoal returns a blank string when the save succeeds. Blank maps to
						// code 1 (SUCCESS), and anything else is toasted with code 0 (FAIL).
						doCallBack(msg.trim().isEmpty() ? 1 : 0, msg);
					}
				});
			}
			else
			{
				//------------- OFFLINE -------------
				String msg = new GoalBll(caller).insertGoal(goalListResult, null, 1);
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
	 * Maps the codes as follows: 1 gives SUCCESS, 0 or any other non-negative value toasts mesg
	 * and then gives FAIL, and a negative value gives FAIL without a toast. The listener always
	 * runs on the UI thread, even when this is called from a network callback.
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
						responseListener.onResponse("add_goal", Constant.API_RESULT.SUCCESS, null);
					else if(code >= 0)
					{
						Utils.tostMessage(caller, mesg, false);
						responseListener.onResponse("add_goal", Constant.API_RESULT.FAIL, null);
					}
					else if(code < 0)
					{
						responseListener.onResponse("add_goal", Constant.API_RESULT.FAIL, null);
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
