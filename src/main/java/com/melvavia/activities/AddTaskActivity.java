/*
 * Builds a task from a form and sends it through AddTaskAPI, under a goal chosen from a spinner.
 * onCreate requests the goal list through GetGoalDataAPI. Its reply fills the spinner from the
 * static GetGoalDataAPI.objGoalList, and SubmitClick indexes that same list with the spinner
 * position. When a GOAL_BEAN extra is passed, the spinner is set to that goal by title and locked.
 * SubmitClick validates, getValues fills getTaskListResult, and a successful add reply closes the
 * screen with RESULT_OK.
 */
package com.melvavia.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.melvavia.Model.GoalListResult;
import com.melvavia.Model.TaskListResult;
import com.melvavia.R;
import com.melvavia.adapter.GoalSpinnerAdapter;
import com.melvavia.api.AddTaskAPI;
import com.melvavia.api.GetGoalDataAPI;
import com.melvavia.data.Constant;
import com.melvavia.data.Utils;
import com.melvavia.volley.ResponseListener;


public class AddTaskActivity extends AppCompatActivity implements ResponseListener {

	private EditText etTilte = null;
	private EditText etDescription = null;
	private TextView txtDueDate = null;
	private TextView etCompletiondate = null;
	private TextView txtStartTime = null;
	private CheckBox chStatus = null;
	private Spinner spGoal = null;
	private Spinner spPriority = null;
	private Spinner spImpact = null;

	GoalSpinnerAdapter SpAdapter = null;
	/**
	 * Position 0 of each array is a prompt, not a choice. The stored value is the position as
	 * text, so "High" is "1", "Medium" "2", "Low" "3", and the prompt "0".
	 */
	String[] Priority = {"Priority: Degree this Task supports others Goals", "High", "Medium", "Low"};
	String[] Impact = {"Impact: Degree this Task supports your Goals", "High", "Medium", "Low"};

	/**
	 * Task sent by AddTaskAPI. The spinner listeners write into it as selections change, and
	 * getValues overwrites those fields at submit.
	 */
	public TaskListResult getTaskListResult = null;
	private AddTaskAPI addtaskAPI = null;
	/**
	 * Goal passed in by the caller; it stays null when no GOAL_BEAN extra is given or the cast
	 * fails, and then the spinner stays free.
	 */
	private GoalListResult goalListResult = null;
	private GetGoalDataAPI goalAPI = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addtask);
		Utils.addActivities("AddTaskActivity", this);
		Initialization();
	}

	private void Initialization(){
		etCompletiondate = findViewById(R.id.etCompletiondate);
		etTilte = findViewById(R.id.etTitle);
		etDescription = findViewById(R.id.etDescription);
		txtDueDate = findViewById(R.id.etDuedate);
		txtStartTime = findViewById(R.id.etStartTime);
		chStatus = findViewById(R.id.chCompletion);
		spGoal = findViewById(R.id.spGoal);
		spPriority = findViewById(R.id.spPriority);
		spImpact = findViewById(R.id.spImpact);

		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, R.layout.spinner_row, R.id.txtspinner, Priority);
		spPriority.setAdapter(adapter1);

		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, R.layout.spinner_row, R.id.txtspinner, Impact);
		spImpact.setAdapter(adapter2);

		try {
			// A failed read or cast is ignored, which leaves goalListResult null.
			goalListResult = (GoalListResult) getIntent().getSerializableExtra("GOAL_BEAN");
		} catch (Exception e) {
		}

		// The goal list is requested at once; the goal spinner has no adapter, and SpAdapter stays
		// null, until its reply arrives.
		callApi(1);

		// Each listener creates getTaskListResult on demand, because a selection can happen before
		// any submit.
		spGoal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View v, int position, long id) {
				if(getTaskListResult == null){
					getTaskListResult = new TaskListResult();
				}
				// SpAdapter backs this spinner, so its items are GoalListResult objects; both the
				// server goalId and the tempId are copied.
				getTaskListResult.goalid = ((GoalListResult)SpAdapter.getItem(position)).goalId;
				getTaskListResult.tempGoalId = ((GoalListResult)SpAdapter.getItem(position)).tempId;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});

		spPriority.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View v, int position, long id) {
				if(getTaskListResult == null){
					getTaskListResult = new TaskListResult();
				}
				getTaskListResult.prority = String.valueOf(spPriority.getSelectedItemPosition());
			}
			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});

		spImpact.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View v, int position, long id) {
				if(getTaskListResult == null){
					getTaskListResult = new TaskListResult();
				}
				getTaskListResult.impact = String.valueOf(spImpact.getSelectedItemPosition());
			}
			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});

	}

	private void getValues(){
		try {
			if(getTaskListResult == null){
				getTaskListResult = new TaskListResult();
			}
			getTaskListResult.tasktitle = Utils.getTextValue(etTilte);
			getTaskListResult.taskDescription = Utils.getTextValue(etDescription);
			getTaskListResult.completiondate = Utils.getTextValue(etCompletiondate);
			// Converts 12-hour input to a 24-hour string with HH (hours 0 to 23). For example,
			// "07:30 PM" becomes "19:30", and "12:15 AM" becomes "00:15".
			getTaskListResult.start_date = Utils.convertDateStringToString(Utils.getTextValue(txtDueDate) + " " + Utils.getTextValue(txtStartTime), "yyyy-MM-dd hh:mm aa", "yyyy-MM-dd HH:mm");
			// The task ends one hour after its start time
			long endTime = Utils.convertStringToDate(Utils.getTextValue(txtDueDate) + " " + Utils.getTextValue(txtStartTime), "yyyy-MM-dd hh:mm aa").getTime() + (60 * 60 * 1000);
			// Uses the same 24-hour pattern as start_date; a start of 11:30 PM gives a due time of
			// 00:30 on the next day.
			getTaskListResult.duedate =  Utils.millisToDate(endTime, "yyyy-MM-dd HH:mm");

			if(chStatus.isChecked()){
				getTaskListResult.type = "1";
			}else{
				getTaskListResult.type = "0";
			}

			// Read again here so the values match the spinners even if a listener never fired.
			getTaskListResult.prority = String.valueOf(spPriority.getSelectedItemPosition());
			getTaskListResult.impact = String.valueOf(spImpact.getSelectedItemPosition());
			// Before the goal list loads, SpAdapter is null and this throws; the rethrow passes
			// that up to SubmitClick.
			getTaskListResult.goalid = ((GoalListResult)SpAdapter.getItem(spGoal.getSelectedItemPosition())).goalId;
			getTaskListResult.tempGoalId = ((GoalListResult)SpAdapter.getItem(spGoal.getSelectedItemPosition())).tempId;

		} catch (Exception e) {
			e.printStackTrace();
			// Rethrown, so SubmitClick sends no half-built task.
			throw e;
		}
	}

	/**
	 * Checks run in order, and the first failure shows a message and stops. The due date must not
	 * be the "Due Date" placeholder and must pass Utils.isOnOrBeforeGoalDueDate against the selected goal's
	 * due date. A goal titled "All" is rejected. A completion date is required only when the
	 * checkbox is ticked.
	 */
	private void SubmitClick(){
		try {
			// Reads objGoalList at the selected position before any check. If the list is null or
			// nothing is selected, this throws, and the catch below reports "Select goal".
			Utils.print("==============DueDate >> " + Utils.getTextValue(txtDueDate) + "::" + GetGoalDataAPI.objGoalList.get(spGoal.getSelectedItemPosition()).duedate);

			if(Utils.isEmptyText(etTilte)) {
				etTilte.setError(getResources().getString(R.string.vTilte));
			}else if(Utils.isEmptyText(etDescription)) {
				etDescription.setError(getResources().getString(R.string.vDescription));
			}else if(txtDueDate.getText().toString().equalsIgnoreCase("Due Date")) {
				Toast.makeText(this, getResources().getString(R.string.vDueDate), Toast.LENGTH_SHORT).show();
			} else if(!Utils.isOnOrBeforeGoalDueDate(Utils.getTextValue(txtDueDate),GetGoalDataAPI.objGoalList.get(spGoal.getSelectedItemPosition()).duedate)){
				Toast.makeText(this, getResources().getString(R.string.vDateSelection), Toast.LENGTH_SHORT).show();
			} else if(Utils.getTextValue(txtStartTime).isEmpty()) {
				Toast.makeText(this, "Please select StartTime.", Toast.LENGTH_SHORT).show();
			}else if(((GoalListResult)spGoal.getSelectedItem()).goaltitle.trim().equalsIgnoreCase("All")){
				Toast.makeText(this, "Select goal", Toast.LENGTH_SHORT).show();
			} else if(spPriority.getSelectedItem().toString().trim().equals("Priority: Degree this Task supports others Goals")){
				Toast.makeText(this, "Set your Priority", Toast.LENGTH_SHORT).show();
			} else if(spImpact.getSelectedItem().toString().trim().equals("Impact: Degree this Task supports your Goals")){
				Toast.makeText(this, "Set your impact", Toast.LENGTH_SHORT).show();
			} else if(chStatus.isChecked() && Utils.getTextValue((TextView) findViewById(R.id.etCompletiondate) ).isEmpty()){
				Toast.makeText(this, "Set Complete date", Toast.LENGTH_SHORT).show();
			}else{
				Utils.hideKeyBoard(this, etTilte);
				getValues();
				// Reached only after every check passes. getValues rethrows, so a parse failure
				// skips the API call.
				callApi(2);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception ends here with the same "Select goal" message, including an unparsable
			// date or time from getValues.
			Toast.makeText(this, "Select goal", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Tag 1 loads the goal list, and tag 2 sends getTaskListResult; each API object is created
	 * once and reused.
	 */
	private void callApi(int tag){
		Utils.showProgressDailog(this);

		if(tag == 1){
			if(goalAPI == null){
				goalAPI = new GetGoalDataAPI(this, this);
			}
			goalAPI.execute("", "", "", true);
		}else if(tag == 2){
			Utils.showProgressDailog(this);
			if(addtaskAPI == null){
				addtaskAPI = new AddTaskAPI(this, this );
			}
			addtaskAPI.execute(getTaskListResult);
		}
	}

	public void btnDueDate(View v){
		Utils.setDateTimeField(this, txtDueDate);
	}

	/**
	 * Sets only a time. getValues parses the date text and this time together with the pattern
	 * "yyyy-MM-dd hh:mm aa", so both fields must fit it.
	 */
	public void btnStartTime(View v){
		Utils.setTimeField(this, txtStartTime);
	}

	public void btnCompletedDate(View v){
		Utils.setDateTimeField(this, etCompletiondate);
	}

	public void btnAddGoalSubmit(View v){ SubmitClick(); }

	public void btnIvBack(View v){
		finish();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onResponse(String tag, Constant.API_RESULT result, Object object) {
		// Dismissed for every reply; failures and other tags leave the form as it is.
		Utils.dismissProgressDailog();

		if(tag == "add_task" && result == Constant.API_RESULT.SUCCESS) {
			setResult(RESULT_OK);
			finish();
			overridePendingTransition(R.anim.activity_start_in, R.anim.activity_start_out);
			Toast.makeText(this, getResources().getString(R.string.toast_Add), Toast.LENGTH_LONG).show();

		} else if( tag == "goallist" && result == Constant.API_RESULT.SUCCESS) {
			// The adapter wraps the same static list that SubmitClick indexes, which keeps spinner
			// positions and list indexes aligned.
			SpAdapter = new GoalSpinnerAdapter(this, GetGoalDataAPI.objGoalList);
			spGoal.setAdapter(SpAdapter);

			if (goalListResult != null) {
				Utils.print("============== Data >. " + Utils.indexOfGoalTitle(GetGoalDataAPI.objGoalList, goalListResult.getGoaltitle()));
				// Matches the passed goal by title through Utils.indexOfGoalTitle, then dims the
				// spinner to 0.7 alpha and disables it so the task stays under that goal.
				spGoal.setSelection(Utils.indexOfGoalTitle(GetGoalDataAPI.objGoalList, goalListResult.getGoaltitle()));
				spGoal.setAlpha((float) 0.7);
				spGoal.setEnabled(false);
			}
		}
	}
}
