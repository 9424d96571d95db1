/*
 * Takes an email address, checks its format, and sends it with the stored device token to the
 * forgot-password API. On success it opens the login screen with a confirmation toast; any other
 * response shows the not-registered toast. The API object is created once and reused, and the
 * progress dialog shown before each call is closed in onResponse.
 */
package com.melvavia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.melvavia.R;
import com.melvavia.api.ForgotPasswordAPI;
import com.melvavia.data.Constant;
import com.melvavia.data.Pref;
import com.melvavia.data.Utils;
import com.melvavia.volley.ResponseListener;

public class ForgotPasswordActivity extends AppCompatActivity implements
		ResponseListener {
	private EditText etEmail = null;
	private String strEmail = null;
	private String strGcmId = null;
	private ForgotPasswordAPI forgotpasswordAPI = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.addActivities(
				"ForgotPasswordActivity",this);
		setContentView(R.layout.activity_forgotpassword);
		Initialization();
	}

	private void Initialization() {
		etEmail = (EditText) findViewById(R.id.etEmail);
		// Read from preferences under "DeviceToken", falling back to an empty string, and sent
		// with the email on every request.
		strGcmId = Pref.getStringValue(this, "DeviceToken", "");
	}

	private void getValues() {
		try {
			strEmail = etEmail.getText().toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void SubmitClick() {
		try {
			getValues();
			// An invalid address only marks the field with an error, and no request is sent.
			if (!Utils.isValidEmail(strEmail)) {
				etEmail
						.setError(getResources().getString(R.string.vEmail));
			} else {
				callApi();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void callApi() {
		// Without a network, only a toast appears and no progress dialog is opened, so nothing is
		// left for onResponse to dismiss.
		if(Utils.isNetworkAvailable(getApplicationContext())){
			Utils.showProgressDailog(this);
			if (forgotpasswordAPI == null) {
				forgotpasswordAPI = new ForgotPasswordAPI(this, this);
			}
			forgotpasswordAPI.execute(strEmail, strGcmId);
		}else{
			Toast.makeText(this, getResources().getString(R.string.checkInternet), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Hides the keyboard before validation so the field's error and any toast are not hidden
	 * behind it.
	 */
	public void btnForgotPasswordSubmit(View v) {
		Utils.hideKeyBoard(this, v);
		SubmitClick();
	}

	public void btnIvBack(View v) {
		finish();
	}

	@Override
	public void onResponse(String tag, Constant.API_RESULT result, Object obj) {
		// Dismissed before the branch so the dialog from callApi closes on both success and
		// failure.
		Utils.dismissProgressDailog();
		if (tag == "forgot_password" && result == Constant.API_RESULT.SUCCESS) {
			Intent loginIntent = new Intent(this, LoginActivity.class);
			startActivity(loginIntent);
			overridePendingTransition(R.anim.activity_start_in,
					R.anim.activity_start_out);
			Toast.makeText(this, getResources().getString(R.string.toast_ForgotPassword),
					Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, getResources().getString(R.string.toast_Email_Not_Registered),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
