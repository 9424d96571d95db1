/*
 * Signs a user in and then loads their data in a fixed chain: login, then goals, then tasks.
 * onResponse starts each call only after the previous one reports success. When the task list
 * loads, it opens HelpPager and finishes. The progress dialog is shown when login starts and stays
 * up across the goal and task calls; it closes on any failure, or when the task list response
 * arrives with any result. The screen also links to forgot-password and sign-up, and exiting needs
 * two back presses within two seconds.
 */
package com.melvavia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melvavia.R;
import com.melvavia.api.GetGoalDataAPI;
import com.melvavia.api.GetTaskDataAPI;
import com.melvavia.api.LoginAPI;
import com.melvavia.data.Constant;
import com.melvavia.data.Utils;
import com.melvavia.volley.ResponseListener;

public class LoginActivity extends AppCompatActivity implements ResponseListener, View.OnClickListener
{

	private EditText		etEmail 	= null, etPassword = null;
	private String			strEmail 	= null, strPassword = null;
	private LoginAPI		loginAPI 			= null;
	private GetGoalDataAPI	getGoalDataAPI 		= null;
	private GetTaskDataAPI	getTaskDataAPI 		= null;
	
	private Button		btnSignin;
	private TextView	tvSignUp,tvFgtPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		Utils.addActivities("LoginActivity",LoginActivity.this);
		Initialization();
	}

	private void Initialization()
    {
    	etEmail = (EditText) findViewById(R.id.etEmail);
    	etPassword = (EditText) findViewById(R.id.etPwd);
    	btnSignin = (Button) findViewById(R.id.btnSignin);
    	tvFgtPwd = (TextView) findViewById(R.id.tvFgtPwd);
    	tvSignUp = (TextView) findViewById(R.id.tvSignUp);

    	btnSignin.setOnClickListener(this);
    	tvFgtPwd.setOnClickListener(this);
    	tvSignUp.setOnClickListener(this);
    }
	
	/**
	 * Copies both fields into strEmail and strPassword. If reading fails, the stack trace is
	 * printed and the fields keep their earlier values.
	 */
	private void getValues()
	{
		try
		{
			strEmail = etEmail.getText().toString();
			strPassword = etPassword.getText().toString();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * tag 1 is login, 2 is goals and 3 is tasks; other values do nothing. Each API object is
	 * created on first use and reused after that. With no network a toast is shown, no progress
	 * dialog is opened, and one left up by login is dismissed.
	 */
	private void callApi(int tag)
	{
		if (Utils.isNetworkAvailable(this))
		{
			if( tag == 1 )
			{
				Utils.showProgressDailog(this);
				if( loginAPI == null )
					loginAPI = new LoginAPI(this, this);
				
				// Credentials are passed in the order email, then password.
				loginAPI.execute(strEmail,strPassword);
			}
			else if( tag == 2 )
			{
				if( getGoalDataAPI == null )
					getGoalDataAPI = new GetGoalDataAPI(this, this);
				
				getGoalDataAPI.execute("","","",false);
			}
			else if( tag == 3 )
			{
				if( getTaskDataAPI == null )
					getTaskDataAPI = new GetTaskDataAPI(this, this);
				
				getTaskDataAPI.execute("","","","","","","","",false);
			}
		}
		else
		{
			Utils.dismissProgressDailog();
			Toast.makeText(this,getResources().getString(R.string.checkInternet), Toast.LENGTH_LONG).show();
		}
	}

	private void loginClick()
	{
		try
		{
			getValues();

			// Checks run in order and stop at the first failure. With a bad email and an empty
			// password, only the email field shows an error and no request is sent.
			if (!Utils.isValidEmail(strEmail))
			{
				etEmail.setError(getResources().getString(R.string.vEmail));
			}
			else if (strPassword.equals(""))
			{
				etPassword.setError(getResources().getString(R.string.vPwd));
			}
			else
			{
				callApi(1);
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onResponse(String tag, Constant.API_RESULT result, Object obj)
	{
		// On success of login or goallist the dialog is left open for the next call in the chain.
		// Otherwise it is closed by any FAIL, or by any tasklist response.
		if( result == Constant.API_RESULT.FAIL || tag == "tasklist" )
			Utils.dismissProgressDailog();
		
		// Each success moves the chain one step: login starts the goals call (tag 2), and goallist
		// starts the tasks call (tag 3).
		if( tag == "login" && result == Constant.API_RESULT.SUCCESS)
		{
			callApi(2);
		}
		else if( tag == "goallist" && result == Constant.API_RESULT.SUCCESS )
		{
			callApi(3);
		}
		else if( tag == "tasklist" && result == Constant.API_RESULT.SUCCESS )
		{
			Intent intent = new Intent(this, HelpPager.class);
        	startActivity(intent);
	    	overridePendingTransition(R.anim.activity_start_in, R.anim.activity_start_out);
        	// Finishing removes the login screen, so going back from HelpPager does not return
        	// here.
        	finish();
		}
	}
	
	
	/**
	 * Set by the first back press and cleared two seconds later by the posted runnable.
	 */
	private boolean doubleBackToExitPressedOnce = false;
	@Override
	public void onBackPressed() 
	{	
		// A second press inside the window closes every screen registered through Utils, then this
		// one.
		if ( doubleBackToExitPressedOnce)
		{
			Utils.closeAllScreens();
			finish();
		}
		else
		{
			doubleBackToExitPressedOnce = true;
			Utils.tostMessage(this,getResources().getString(R.string.appExitMessage),true);
			// After 2000 ms the flag resets. A press later than that shows the exit message again
			// instead of exiting.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					
					doubleBackToExitPressedOnce = false;
					
				}
			}, 2000);
		}
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.btnSignin:
			loginClick();
			break;
		case R.id.tvFgtPwd:
			Intent forgotPasswordIntent = new Intent(this,ForgotPasswordActivity.class);
			startActivity(forgotPasswordIntent);
			overridePendingTransition(R.anim.activity_start_in, R.anim.activity_start_out);
			break;
		case R.id.tvSignUp:
			Intent signUpIntent = new Intent(this,SignUpActivity.class);
			startActivity(signUpIntent);
			overridePendingTransition(R.anim.activity_start_in, R.anim.activity_start_out);
			break;

		default:
			break;
		}
	}
}
