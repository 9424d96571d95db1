/*
 * On every broadcast it receives, it runs a SyncAPI with itself as listener if Utils reports a
 * network. onResponse is empty, so sync results are dropped.
 */
package com.melvavia;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melvavia.api.SyncAPI;
import com.melvavia.data.Constant;
import com.melvavia.data.Utils;
import com.melvavia.volley.AppController;
import com.melvavia.volley.ResponseListener;

public class NetworkChangeReceiver extends BroadcastReceiver implements
		ResponseListener {
	ProgressDialog progressDialog = null;

	@Override
	public void onReceive(Context context, Intent intent) {

		// The network check uses AppController's stored context, not the context passed to this
		// broadcast.
		if (Utils.isNetworkAvailable(AppController.mContext)) {
			SyncAPI  syncAPI=new SyncAPI(context,NetworkChangeReceiver.this);
			syncAPI.execute();
			
		}
	}

	@Override
	public void onResponse(String tag, Constant.API_RESULT api_result, Object result) {
	}
}
