/*
 * Saves an edited task locally through TaskBll.updateTask and, when possible, on the server via
 * update_task. A task with an empty taskId, or a call made without network, is written only
 * locally with flag 2. Otherwise its fields are posted, and a reply with success 1 triggers the
 * local write with flag 0. A failed request falls back to the flag 2 local write. Every outcome
 * reaches the ResponseListener through doCallBack on the UI thread.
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

public class UpdateTaskAPI {
	private Context caller;
	private ResponseListener responseListener;

	public UpdateTaskAPI(Context _caller, ResponseListener _responseListener) {
		caller = _caller;
		responseListener = _responseListener;
	}

	public Void execute(final TaskListResult taskListResult) {
		try {
			// taskId must be non-null. type is read below with equalsIgnoreCase, so it must also
			// be non-null on the online path.
			if (taskListResult.taskId.isEmpty() || !Utils.isNetworkAvailable(caller)) {
				String msg = new TaskBll(caller).updateTask(taskListResult, null, 2);
				// A blank message from updateTask counts as success (code 1). Other text gives
				// code 0, a toast and FAIL.
				doCallBack(msg.trim().isEmpty() ? 1 : 0, msg);
			} else {
				Map<String, String> map = new HashMap<String, String>();
				map.put("task_id", taskListResult.taskId);
				map.put("tasktitle", taskListResult.tasktitle);
				map.put("taskDescription", taskListResult.taskDescription);
				map.put("impact", taskListResult.impact);
				map.put("user_id", Pref.getStringValue(caller, "User_Id", ""));
				map.put("priority", taskListResult.prority);
				map.put("status", taskListResult.status);
				map.put("notification", "0");
				map.put("duedate", taskListResult.duedate);
				// Type "0" always sends an empty completion date, as does a null or empty one.
				// Otherwise the current time is appended to the stored date.
				map.put("completiondate", taskListResult.type.equalsIgnoreCase("0") ? ""
						: taskListResult.completiondate == null || taskListResult.completiondate.isEmpty() ? "" : taskListResult.completiondate + " "
								+ Utils.millisToDate(System.currentTimeMillis(), "HH:mm:ss"));
				map.put("goal_id", taskListResult.goalid);
				map.put("start_date", taskListResult.start_date);
				// created is the time of sending, not of the edit, formatted yyyy-MM-dd HH:mm:ss.
				map.put("created", Utils.millisToDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
				new WebInterface(caller).MakePostRequest("update_task", map, new DataResponseListener() {
					@Override
					public void onResponse(JSONObject jsonDoc) {
						int success = -1;
						String mesg = null;

						try {
							success = jsonDoc.getInt("success");
							mesg = jsonDoc.getString("message");
							if (success == 1) {
								new TaskBll(caller).updateTask(taskListResult, null, 0);
							}
						} catch (Exception e) {
							// mesg holds null or the server text, but -1 takes the branch of
							// doCallBack that shows no toast.
							success = -1;
						} finally {
							doCallBack(success, mesg);
						}
					}

					@Override
					public void onFailure(VolleyError error) {
						// A transport error is handled like being offline, so a blank message
						// still reports SUCCESS.
						String msg = new TaskBll(caller).updateTask(taskListResult, null, 2);
						doCallBack(msg.trim().isEmpty() ? 1 : 0, msg);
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
	 * caller must be an Activity. Code 1 gives SUCCESS. Other non-negative codes show mesg as a
	 * toast and give FAIL. Negative codes give FAIL with no toast.
	 */
	private void doCallBack(final int code, final String mesg) {
		((Activity) caller).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (code == 1) {
						responseListener.onResponse("update_task", Constant.API_RESULT.SUCCESS, null);
					} else if (code >= 0) {
						Utils.tostMessage(caller, mesg, false);
						responseListener.onResponse("update_task", Constant.API_RESULT.FAIL, null);
					} else if (code < 0) {
						responseListener.onResponse("update_task", Constant.API_RESULT.FAIL, null);
					}
				} catch (Exception e) {
					Utils.print(getClass() + " ::doCallBack:: Exception :: ", e);
				}
			}
		});
	}
}
