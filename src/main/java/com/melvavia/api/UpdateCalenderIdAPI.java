/*
 * Sends a JSON array of calendar-task entries to the update_calendar_id endpoint and mirrors the
 * outcome into the local task store through TaskBll.updateCalendarId. With no network, or when the
 * request itself fails, the array is written locally with flag 2 and the caller is told SUCCESS.
 * When the server answers success 1, it is written with flag 0. Results reach the ResponseListener
 * on the UI thread through doCallBack.
 */
package com.melvavia.api;

import android.app.Activity;
import android.content.Context;

import com.android.volley.VolleyError;
import com.melvavia.Model.SchedulerListResult;
import com.melvavia.bll.TaskBll;
import com.melvavia.data.Constant;
import com.melvavia.data.Utils;
import com.melvavia.volley.DataResponseListener;
import com.melvavia.volley.ResponseListener;
import com.melvavia.volley.WebInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateCalenderIdAPI {
	public ArrayList<SchedulerListResult> objList = null;
	private Context caller;
	private ResponseListener responseListener;
	public String strDueDate = null;

	public UpdateCalenderIdAPI(Context _caller, ResponseListener _responseListener) {
		caller = _caller;
		responseListener = _responseListener;
	}

	public Void execute(final JSONArray jsonArray) {
		try {
			if (!Utils.isNetworkAvailable(caller)) {
				new TaskBll(caller).updateCalendarId(jsonArray, 2);
				// The offline path reports code 1, so the caller sees SUCCESS even though nothing
				// reached the server.
				doCallBack(1, "");
			} else {
				Map<String, String> map = new HashMap<String, String>();
				map.put("calendar_task", jsonArray.toString());
				new WebInterface(caller).MakePostRequest("update_calendar_id", map, new DataResponseListener() {
					@Override
					public void onResponse(JSONObject jsonDoc) {
						int success = -1;
						String mesg = null;

						try {
							success = jsonDoc.getInt("success");
							mesg = jsonDoc.getString("message");
							// Any other success value skips the local write and ends as FAIL.
							if (success == 1) {
								new TaskBll(caller).updateCalendarId(jsonArray, 0);
							}
						} catch (Exception e) {
							success = -1;
							mesg = "Exception :: " + getClass() + " :: parse() :: " + e.getLocalizedMessage();
							Utils.print(getClass() + " ::parse:: Exception :: ", e);
						} finally {
							doCallBack(success, mesg);
						}
					}

					@Override
					public void onFailure(VolleyError error) {
						// A transport error is handled like being offline: the array is stored
						// locally with flag 2 and reported as SUCCESS.
						new TaskBll(caller).updateCalendarId(jsonArray, 2);
						doCallBack(1, "");
					}
				});
			}
		} catch (Exception e) {
			Utils.print(getClass() + " ::execute:: Exception :: ", e);
			doCallBack(-2, "");
		}
		return null;
	}

	/**
	 * caller must be an Activity. No branch shows a toast here. Code 1 gives SUCCESS with the code
	 * as payload, and every other code, including -1 and -2, gives FAIL.
	 */
	private void doCallBack(final int code, final String mesg) {

		((Activity) caller).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (code == 1) {
						responseListener.onResponse("update_calendar_id", Constant.API_RESULT.SUCCESS, code);
					} else if (code >= 0) {
						responseListener.onResponse("update_calendar_id", Constant.API_RESULT.FAIL, null);
					} else if (code < 0) {
						responseListener.onResponse("update_calendar_id", Constant.API_RESULT.FAIL, null);
					}
				} catch (Exception e) {
					Utils.print(getClass() + " ::doCallBack:: Exception :: ", e);
				}
			}
		});
	}
}
