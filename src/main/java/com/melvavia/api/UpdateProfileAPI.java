/*
 * Saves the user's edited profile locally through UserBll.updateProfile and, when online, to the
 * update_profile endpoint first. The local write is tagged by setting opStatus on the passed
 * object: 2 when offline or when the request fails, and 0 after a reply with success 1. That
 * successful reply also stores the first and last name, joined by a space, under Pref_User_Name. A
 * reply with any other success value leaves the local store alone. doCallBack reports SUCCESS or
 * FAIL to the ResponseListener on the UI thread.
 */
package com.melvavia.api;

import android.app.Activity;
import android.content.Context;

import com.android.volley.VolleyError;
import com.melvavia.Model.GetUserInfoResult;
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

public class UpdateProfileAPI {
	private Context caller;
	private ResponseListener responseListener;
	public GetUserInfoResult getUserInfoResult = null;

	public UpdateProfileAPI(Context _caller, ResponseListener _responseListener) {
		caller = _caller;
		responseListener = _responseListener;
	}

	public Void execute(final GetUserInfoResult getUserInfoResult) {
		try {
			if (!Utils.isNetworkAvailable(caller)) {
				// opStatus is set on the caller's own object, so the caller sees the change after
				// execute returns.
				getUserInfoResult.opStatus = 2;
				String msg = new UserBll(caller).updateProfile(getUserInfoResult);
				// A blank message from updateProfile means success (code 1). Any other text
				// becomes code 0, shown as a toast alongside FAIL.
				doCallBack(msg.trim().isEmpty() ? 1 : 0, msg);
			} else {
				Map<String, String> map = new HashMap<String, String>();
				map.put("userid", Pref.getStringValue(caller, "User_Id", ""));
				map.put("Firstname", getUserInfoResult.Firstname);
				map.put("lastName", getUserInfoResult.lastName);
				map.put("emailId", getUserInfoResult.emailId);
				// profilePic must be non-null. A value containing a slash is sent empty, so only a
				// bare name reaches the server.
				map.put("profilePic", getUserInfoResult.profilePic.contains("/") ? "" : getUserInfoResult.profilePic);
				map.put("device_type", "2");
				// device_type is fixed, and the stored DeviceToken goes with every online profile
				// update.
				map.put("token", Pref.getStringValue(caller, "DeviceToken", ""));
				new WebInterface(caller).MakePostRequest("update_profile", map, new DataResponseListener() {
					@Override
					public void onResponse(JSONObject jsonDoc) {
						int success = -1;
						String mesg = null;

						try {
							success = jsonDoc.getInt("success");
							mesg = jsonDoc.getString("message");
							if (success == 1) {
								getUserInfoResult.opStatus = 0;
								new UserBll(caller).updateProfile(getUserInfoResult);
								// The name is read through the getters after the local write, from
								// the same object that was just saved.
								Pref.setStringValue(caller, "Pref_User_Name", getUserInfoResult.getFirstname() + " " + getUserInfoResult.getLastname());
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
						getUserInfoResult.opStatus = 2;
						String msg = new UserBll(caller).updateProfile(getUserInfoResult);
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
						responseListener.onResponse("update_profile", Constant.API_RESULT.SUCCESS, null);
					} else if (code >= 0) {
						Utils.tostMessage(caller, mesg, false);
						responseListener.onResponse("update_profile", Constant.API_RESULT.FAIL, null);
					} else if (code < 0) {
						responseListener.onResponse("update_profile", Constant.API_RESULT.FAIL, null);
					}
				} catch (Exception e) {
					Utils.print(getClass() + " ::doCallBack:: Exception :: ", e);
				}
			}
		});
	}
}
