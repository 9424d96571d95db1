/*
 * Lists the overdue tasks passed in the "OVER_DUE_TASK" intent extra, or shows an error message
 * when that list is empty. Clicks on edit and delete controls reach onClick, with the row index in
 * the view's tag. Edit opens UpdateTaskActivity with that task. Delete stores the index in lastPos
 * and calls DeleteTaskAPI; onResponse then removes that row and refreshes the list.
 */
package com.melvavia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvavia.R;
import com.melvavia.adapter.TaskListAdapter;
import com.melvavia.api.DeleteTaskAPI;
import com.melvavia.data.Constant;
import com.melvavia.data.Utils;
import com.melvavia.volley.ResponseListener;

import java.util.ArrayList;

public class OverDueTaskActivity extends AppCompatActivity implements View.OnClickListener,ResponseListener {
	private ListView overDueList = null;
	TaskListAdapter taskListAdapter = null;
	/**
	 * Holds -1 until an edit or delete is clicked. It then holds the adapter index that callApi
	 * and onResponse use.
	 */
	int lastPos = -1 ; 
	private DeleteTaskAPI deleteTaskAPI = null;
	private RelativeLayout rl_error_msg = null;
	private TextView tv_error_msg = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.common_list);
		Initialization();
	}

	private void Initialization(){
		
		overDueList = (ListView) findViewById(R.id.listview);
		rl_error_msg = (RelativeLayout) findViewById(R.id.rl_error_msg);
		tv_error_msg = (TextView) findViewById(R.id.tv_error_msg);
		
		// The "OVER_DUE_TASK" extra must be present and castable to ArrayList. It is read a second
		// time below to fill the adapter.
		if(( (ArrayList) getIntent().getSerializableExtra("OVER_DUE_TASK")).size() == 0)
		{
			overDueList.setVisibility(View.GONE);
			rl_error_msg.setVisibility(View.VISIBLE);
			tv_error_msg.setText(getResources().getString(R.string.error_message));
		}else{
			rl_error_msg.setVisibility(View.GONE);
			overDueList.setVisibility(View.VISIBLE);
			taskListAdapter = new TaskListAdapter(this);
			taskListAdapter.addDataList(( (ArrayList) getIntent().getSerializableExtra("OVER_DUE_TASK")));
			overDueList.setAdapter(taskListAdapter);
			Utils.ListUtils.setDynamicHeight(overDueList);
			taskListAdapter.notifyDataSetChanged();
		}
	}
	
	public void btnIvBack(View v){
		finish();
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		case R.id.img_edit:
			// The view's tag holds the row position as text, for example "2", which gives index 2
			// in taskList.
			lastPos = Integer.parseInt(view.getTag().toString());
			Intent updateIntent = new Intent(this,UpdateTaskActivity.class);
			updateIntent.putExtra("TASK_LIST_RESULT", taskListAdapter.taskList.get(lastPos));
			startActivity(updateIntent);
			break;
			
		case R.id.img_delete:
			lastPos = Integer.parseInt(view.getTag().toString());
			callApi(1);
			break;
		}
		
	}
	
	public void callApi(int tag){
		Utils.showProgressDailog(this);
		if (tag == 1) {
			if (deleteTaskAPI == null) {
				deleteTaskAPI = new DeleteTaskAPI(this, this);
			}
			// Sends the taskId and tempTaskId of the row at lastPos, the index stored by the
			// delete click.
			deleteTaskAPI.execute(taskListAdapter.taskList.get(lastPos).taskId,taskListAdapter.taskList.get(lastPos).tempTaskId);
		}
		
	}
	@Override
	public void onResponse(String tag, Constant.API_RESULT result, Object obj) {
		
		// The dialog shown in callApi is dismissed for every response, whatever its tag or result.
		Utils.dismissProgressDailog();
	
		if (tag == "delete_task" && result == Constant.API_RESULT.SUCCESS) {
			// Removes the row at lastPos, the index stored when delete was clicked, before
			// refreshing the adapter.
			taskListAdapter.taskList.remove(lastPos);
			// Posts the refresh to the UI thread, where the adapter notification and view
			// invalidation must run.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
						taskListAdapter.notifyDataSetChanged();
						overDueList.invalidateViews();
				}
			});
		
		}
	}
}
