/*
 * Deletes a goal, from the server when possible and always locally. Online, with a non-blank
 * server id, it posts to "delete_goal"; a reply with success 1 deletes the local row by the parsed
 * server id. Offline, or when the request fails, the local row is removed by tempID and the call
 * is reported as SUCCESS. Results reach the listener on the UI thread under "delete_goal". The
 * caller context must be an Activity.
 */
package com.melvavia.api;

import android.app.Activity;
import android.content.Context;

import com.android.volley.VolleyError;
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

public class DeleteGoalAPI 
{
	private Context caller = null;
	private ResponseListener responseListener = null;
		
	public DeleteGoalAPI(Context _caller, ResponseListener _responseListener) 
	{
		caller = _caller;
		responseListener = _responseListener;
	}
	
	/**
	 * id is the server's goal id as text and tempID is the local row id. A blank id skips the
	 * server entirely, and a null id throws, which the outer catch reports as code -2.
	 */
	public Void execute(final String id, final int tempID) 
	{
		try
		{
			if(!id.trim().isEmpty() && Utils.isNetworkAvailable(caller))
			{
				Map<String, String> map = new HashMap<String, String>();
				map.put("goalid", id);
				map.put("user_id", Pref.getStringValue(caller, "User_Id", ""));
				
				
				new WebInterface(caller).MakePostRequest("delete_goal", map, new DataResponseListener()
				{
					@Override
					public void onResponse(JSONObject jsonDoc) 
					{
						int status = -1; String mesg = null;
						try 
						{
							status = jsonDoc.getInt("success");
							mesg = jsonDoc.getString("message");
							// Removes the local row by the server id with the flag set to true. A
							// non-numeric id makes parseInt throw, which the catch below turns
							// into status -1.
							if(status == 1)
								new GoalBll(caller).deleteGoal(Integer.parseInt(id), true);
						} 
						catch (Exception e)			
						{
							status = -1;
						} 
						// A status other than 1 leaves the local row in place. A non-negative
						// status shows the server's message, and a negative one gives a silent
						// FAIL.
						doCallBack(status, mesg);
					}
					
					@Override
					public void onFailure(VolleyError error) 
					{
						//------------- OFFLINE -------------
						new GoalBll(caller).deleteGoal(tempID, false);
						doCallBack(1, "");
					}
				});
			}
			else
			{
				new GoalBll(caller).deleteGoal(tempID, false);
				doCallBack(1, "");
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
	 * Code 1 gives SUCCESS. Other non-negative codes toast mesg and then give FAIL. Negative codes
	 * give FAIL only, all on the UI thread.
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
						responseListener.onResponse("delete_goal", Constant.API_RESULT.SUCCESS, null);
					else if(code >= 0)
					{
						Utils.tostMessage(caller, mesg, false);
						responseListener.onResponse("delete_goal", Constant.API_RESULT.FAIL, null);
					}
					else if(code < 0)
					{
						responseListener.onResponse("delete_goal", Constant.API_RESULT.FAIL, null);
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
