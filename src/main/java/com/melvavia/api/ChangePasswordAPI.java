/*
 * Changes the user's password, preferring the server. Online, it posts the user id and both
 * passwords to "change_password"; a reply with success 1 updates the local copy with mode 0.
 * Offline, or when the request fails, the local copy is changed with mode 2 and the call is
 * reported as SUCCESS anyway. Results reach the listener on the UI thread under "change_password".
 * The caller context must be an Activity.
 */
package com.melvavia.api;

import android.app.Activity;
import android.content.Context;

import com.android.volley.VolleyError;
import com.melvavia.bll.UserBll;
import com.melvavia.data.Constant;
import com.melvavia.data.Pref;
import com.melvavia.data.Utils;
import com.melvavia.volley.DataResponseListener;
import com.melvavia.volley.ResponseListener;
import com.melvavia.volley.WebInterface;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChangePasswordAPI
{
	private Context caller = null;
	private ResponseListener responseListener = null;
		
	public ChangePasswordAPI(Context _caller, ResponseListener _responseListener) 
	{
		caller = _caller;
		responseListener = _responseListener;
	}
	
	public Void execute(final String currentpassword,final String newpassword) 
	{
		try
		{
			if(Utils.isNetworkAvailable(caller))
			{	
				Map<String, String> map = new HashMap<String, String>();
				// Sends an empty string when no "User_Id" preference is stored.
				map.put("userid", Pref.getStringValue(caller, "User_Id", ""));
				map.put("currentpassword",currentpassword);
				map.put("newpassword",newpassword);
				
				
				new WebInterface(caller).MakePostRequest("change_password", map, new DataResponseListener()
				{
					@Override
					public void onResponse(JSONObject jsonDoc) 
					{
						int status = -1; String mesg = null;
						try 
						{
							status = jsonDoc.getInt("success");
							mesg = jsonDoc.getString("message");
							// A non-1 status leaves the local password unchanged. The server's
							// message is then toasted, and the result is FAIL.
							if(status == 1)
							{
								//------------- UPDATE LOCAL DATABASE -------------
								new UserBll(caller).changePassword(currentpassword, newpassword, 0);	
							}
						} 
						catch (Exception e)			
						{
							status = -1;
							// This message is built and printed, but it is not shown to the user,
							// because the negative status takes the silent FAIL branch.
							mesg = "Exception :: " + getClass() + " :: parse() :: " + e.getLocalizedMessage();
							Utils.print(getClass() + " ::parse:: Exception :: ", e);
						} 
						doCallBack(status, mesg);
					}
					
					@Override
					public void onFailure(VolleyError error) 
					{
						//------------- OFFLINE -------------
						new UserBll(caller).changePassword(currentpassword, newpassword, 2);							
						// A failed request still counts as SUCCESS to the caller once the mode-2
						// local change has been made.
						doCallBack(1, "");
					}
				});
			}
			else
			{
				//------------- OFFLINE -------------
				new UserBll(caller).changePassword(currentpassword, newpassword, 2);							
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
	 * give FAIL with no toast.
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
						responseListener.onResponse("change_password", Constant.API_RESULT.SUCCESS, null);
					else if(code >= 0)
					{
						Utils.tostMessage(caller, mesg, false);
						responseListener.onResponse("change_password", Constant.API_RESULT.FAIL, null);
					}
					else if(code < 0)
					{
						responseListener.onResponse("change_password", Constant.API_RESULT.FAIL, null);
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
