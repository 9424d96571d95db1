/*
 * Shows help buttons that each open a fixed helpdesk web page (questions, FAQ or contact) through
 * an ACTION_VIEW intent; back closes the screen.
 */
package com.melvavia.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.melvavia.R;
import com.melvavia.data.Utils;

public class HelpActivity extends AppCompatActivity {
	/**
	 * Shared by all three buttons, and each click replaces it with a new intent.
	 */
	private Intent i = null;

	private String strAskQue = "http://helpdesk.example/questions/";
	private String strFAQ = "http://helpdesk.example/faq/";
	private String strContact = "http://helpdesk.example/contact/";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.addActivities(
				"HelpActivity",this);
		setContentView(R.layout.activity_help);
	}

	/**
	 * The device picks the app that opens the page; each button only changes the address it
	 * parses.
	 */
	public void btnAskQues(View v) {
		i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(strAskQue));
		startActivity(i);
	}

	public void btnContactUs(View v) {
		i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(strContact));
		startActivity(i);
	}

	public void btnFAQ(View v) {
		i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(strFAQ));
		startActivity(i);
	}

	public void btnIvBack(View v) {
		finish();
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
}
