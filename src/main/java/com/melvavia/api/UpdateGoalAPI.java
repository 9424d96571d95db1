/*
 * Saves an edited goal, either straight to the local store or through the update_goal endpoint and
 * then locally. A goal with an empty goalId, or any call made without network, goes only to
 * GoalBll.updateGoal with flag 2. Otherwise the fields are posted and, on a reply with success 1,
 * written locally with flag 0. A request failure falls back to the same local write with flag 2.
 * doCallBack turns each outcome into a SUCCESS or FAIL callback on the UI thread.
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

public class UpdateGoalAPI {
	private Context caller;
	private ResponseListener responseListener;

	public UpdateGoalAPI(Context _caller, ResponseListener _responseListener) {
		caller = _caller;
		responseListener = _responseListener;
	}

	public Void execute(final GoalListResult goalListResult) {
		try {
			// goalId must be non-null, since isEmpty is called on it; goal_image must be non-null
			// on the online path.
			if (goalListResult.goalId.isEmpty() || !Utils.isNetworkAvailable(caller)) {
				String msg = new GoalBll(caller).updateGoal(goalListResult, null, 2);
				// updateGoal returns a message. A blank one means the save worked and maps to code
				// 1. Any other text maps to code 0, so it is shown as a toast along with FAIL.
				doCallBack(msg.trim().isEmpty() ? 1 : 0, msg);
			} else {
				Map<String, String> map = new HashMap<String, String>();
				map.put("goal_id", goalListResult.goalId);
				map.put("goaltitle", goalListResult.goaltitle);
				map.put("goalDescription", goalListResult.goalDescription);
				map.put("duedate", goalListResult.duedate);
				map.put("completiondate", goalListResult.completiondate);
				map.put("user_id", Pref.getStringValue(caller, "User_Id", ""));
				map.put("CompleteStatus", goalListResult.goalcompletiontype);
				// A value containing a slash is sent as an empty string; only a bare name is
				// passed through.
				map.put("goal_image", goalListResult.goal_image.contains("/") ? "" : goalListResult.goal_image);
				map.put("measured", goalListResult.measured);
				// created is the time of sending, formatted yyyy-MM-dd HH:mm:ss.
				map.put("created", Utils.millisToDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));

				new WebInterface(caller).MakePostRequest("update_goal", map, new DataResponseListener() {
					@Override
					public void onResponse(JSONObject jsonDoc) {
						int success = -1;
						String mesg = null;

						try {
							success = jsonDoc.getInt("success");
							mesg = jsonDoc.getString("message");
							if (success == 1) {
								new GoalBll(caller).updateGoal(goalListResult, null, 0);
							}
						} catch (Exception e) {
							// mesg is not set here, but -1 takes the branch of doCallBack that
							// shows no toast.
							success = -1;
						} finally {
							doCallBack(success, mesg);
						}
					}

					@Override
					public void onFailure(VolleyError error) {
						String msg = new GoalBll(caller).updateGoal(goalListResult, null, 2);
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

	private void doCallBack(final int code, final String mesg) {
		((Activity) caller).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (code == 1) {
						responseListener.onResponse("update_goal", Constant.API_RESULT.SUCCESS, null);
					} else if (code >= 0) {
						Utils.tostMessage(caller, mesg, false);
						responseListener.onResponse("update_goal", Constant.API_RESULT.FAIL, null);
					} else if (code < 0) {
						responseListener.onResponse("update_goal", Constant.API_RESULT.FAIL, null);
					}
				} catch (Exception e) {
					Utils.print(getClass() + " ::doCallBack:: Exception :: ", e);
				}
			}
		});
	}
}
