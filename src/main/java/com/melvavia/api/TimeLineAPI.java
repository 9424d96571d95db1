/*
 * Fetches the signed-in user's notification list from the notification_list endpoint and turns
 * each entry of the reply's result array into a TimeLineResult held in the public objList. execute
 * posts the stored User_Id and returns at once. The WebInterface listener later parses the reply,
 * and each outcome of the request ends in doCallBack, which moves to the UI thread and reports
 * SUCCESS or FAIL to the ResponseListener.
 */
package com.melvavia.api;

import android.app.Activity;
import android.content.Context;

import com.android.volley.VolleyError;
import com.melvavia.Model.TimeLineResult;
import com.melvavia.data.Constant;
import com.melvavia.data.Pref;
import com.melvavia.data.Utils;
import com.melvavia.volley.DataResponseListener;
import com.melvavia.volley.ResponseListener;
import com.melvavia.volley.WebInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimeLineAPI {
	private Context caller;
	private ResponseListener responseListener;
	/**
	 * Stays null until a reply with success 1 is parsed. A failed call keeps whatever an earlier
	 * call stored, and an exception partway through the loop leaves a partly filled list while
	 * FAIL is reported.
	 */
	public ArrayList<TimeLineResult> objList = null;

	public TimeLineAPI(Context _caller, ResponseListener _responseListener) {
		caller = _caller;
		responseListener = _responseListener;
	}

	public Void execute() {
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("user_id", Pref.getStringValue(caller, "User_Id", ""));

			new WebInterface(caller).MakePostRequest("notification_list", map, new DataResponseListener() {
				@Override
				public void onResponse(JSONObject jsonDoc) {
					int success = -1;
					String mesg = null;

					try {
						success = jsonDoc.getInt("success");
						mesg = jsonDoc.getString("message");
						// Returning here still runs the finally block, so a reply with success 0
						// reaches doCallBack with the server's message and leaves objList
						// untouched.
						if (success != 1)
							return;

						TimeLineResult timeLineResult;

						objList = new ArrayList<TimeLineResult>();
						JSONArray resultArray = jsonDoc.getJSONArray("result");
						for (int k = 0; k < resultArray.length(); k++) {
							timeLineResult = new TimeLineResult();

							JSONObject notificationObj = resultArray.getJSONObject(k);

							// optString gives an empty string for a missing key, so an incomplete
							// entry still becomes a result rather than ending the loop.
							timeLineResult.user_id = notificationObj.optString("user_id");
							timeLineResult.message = notificationObj.optString("message");
							timeLineResult.first_name = notificationObj.optString("first_name");
							timeLineResult.last_name = notificationObj.optString("last_name");
							timeLineResult.created = notificationObj.optString("created");
							timeLineResult.time = notificationObj.optString("time");

							objList.add(timeLineResult);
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
					doCallBack(-2, "");
				}
			});
		} catch (Exception e) {
			Utils.print(getClass() + " ::execute:: Exception :: ", e);
			doCallBack(-2, "");
		}
		return null;
	}

	/**
	 * caller must be an Activity, since it is cast to post to the UI thread. Code 1 reports
	 * SUCCESS with the code as payload. Any other non-negative code, such as 0 from the server,
	 * shows mesg as a toast and reports FAIL. Negative codes report FAIL without a toast: -1 for
	 * parse errors and -2 for request failures.
	 */
	private void doCallBack(final int code, final String mesg) {

		((Activity) caller).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (code == 1) {
						responseListener.onResponse("notification_list", Constant.API_RESULT.SUCCESS, code);
					} else if (code >= 0) {
						Utils.tostMessage(caller, mesg, false);
						responseListener.onResponse("notification_list", Constant.API_RESULT.FAIL, null);
					} else if (code < 0) {
						responseListener.onResponse("notification_list", Constant.API_RESULT.FAIL, null);
					}
				} catch (Exception e) {
					Utils.print(getClass() + " ::doCallBack:: Exception :: ", e);
				}
			}
		});
	}

}
