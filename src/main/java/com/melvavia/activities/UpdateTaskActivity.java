/*
 * Lets the user edit an existing task passed in through the launching intent and send the changes
 * to the server. Initialization fills the shared layout from the task, wires the spinner listeners
 * and requests the goal list, and onResponse fills the goal spinner once goals arrive. The same
 * TaskListResult instance is changed by the listeners and by getValues, then handed to
 * UpdateTaskAPI. Submitting validates the form in a fixed order, copies it into the task and calls
 * the update, and a successful reply closes the screen with RESULT_OK.
 */
package com.melvavia.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.melvavia.Model.GoalListResult;
import com.melvavia.Model.TaskListResult;
import com.melvavia.R;
import com.melvavia.adapter.GoalSpinnerAdapter;
import com.melvavia.api.GetGoalDataAPI;
import com.melvavia.api.UpdateTaskAPI;
import com.melvavia.custom.DateSetListener;
import com.melvavia.data.Constant;
import com.melvavia.data.Utils;
import com.melvavia.volley.ResponseListener;

/**
 * Both API replies arrive through onResponse and are told apart by their tag string.
 */
public class UpdateTaskActivity extends AppCompatActivity implements ResponseListener {

    private EditText etTilte = null;
    private EditText etDescription = null;
    private TextView tvHeader = null;
    private TextView txtDueDate = null;
    private TextView etCompletedDate = null;
    private TextView txtStartTime = null;
    private CheckBox chStatus = null;
    private Spinner spGoal = null;
    private Spinner spPriority = null;
    private Spinner spImpact = null;
    private LinearLayout llCompletion = null;
    GoalSpinnerAdapter SpAdapter = null;
    /**
     * Index 0 is a prompt row, and positions 1 to 3 map to the stored priority codes "1" to "3",
     * so "High" is saved as "1".
     */
    String Priority[] = {
        "Priority: Degree this Task supports others Goals",
        "High",
        "Medium",
        "Low",
    };
    /**
     * Same layout as Priority: SubmitClick rejects the prompt at index 0, and the chosen index is
     * stored as the impact code.
     */
    String Impact[] = {
        "Impact: Degree this Task supports your Goals",
        "High",
        "Medium",
        "Low",
    };
    /**
     * Task being edited; the listeners and getValues change it in place, and it is the object sent
     * to UpdateTaskAPI.
     */
    TaskListResult taskListResult = null;
    private UpdateTaskAPI updateTaskAPI = null;
    private GetGoalDataAPI goalAPI = null;
    /**
     * Title of the last goal accepted for this task; a rejected goal pick falls back to it.
     */
    private String goalTitle = "";
    /**
     * When false, picking an overdue goal reverts without a toast; it is cleared around selections
     * the code makes itself.
     */
    private  boolean isDisplayToast = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the add-task layout, so the completion row is made visible below.
        setContentView(R.layout.activity_addtask);
        Initialization();
        Utils.addActivities("UpdateTaskActivity", this);
    }

    private void Initialization() {
        // The task must be present in the intent under this key, because the lines below read its
        // fields without null checks.
        taskListResult = (TaskListResult) getIntent().getSerializableExtra("TASK_LIST_RESULT");
        etTilte = (EditText) findViewById(R.id.etTitle);
        tvHeader = (TextView) findViewById(R.id.tvHeader);
        etDescription = (EditText) findViewById(R.id.etDescription);
        txtDueDate = (TextView) findViewById(R.id.etDuedate);
        txtStartTime = (TextView) findViewById(R.id.etStartTime);
        etCompletedDate = (TextView) findViewById(R.id.etCompletiondate);
        chStatus = (CheckBox) findViewById(R.id.chCompletion);
        spGoal = (Spinner) findViewById(R.id.spGoal);
        spPriority = (Spinner) findViewById(R.id.spPriority);
        spImpact = (Spinner) findViewById(R.id.spImpact);
        llCompletion = (LinearLayout) findViewById(R.id.llCompletion);
        // Completion controls are shown here because an existing task may already be finished.
        llCompletion.setVisibility(View.VISIBLE);
        etCompletedDate.setVisibility(View.VISIBLE);

        tvHeader.setText("UPDATE TASK");
        etTilte.setText(taskListResult.tasktitle);
        etDescription.setText(taskListResult.taskDescription);
        // The due date field holds yyyy-MM-dd text, the form getValues later parses together with
        // the start time.
        txtDueDate.setText(Utils.convertDateStringToString(taskListResult.duedate, "MM-dd-yyyy", "yyyy-MM-dd"));
        etCompletedDate.setText(Utils.convertDateStringToString(taskListResult.completiondate, "MM-dd-yyyy", "yyyy-MM-dd"));
        // A null or blank start date leaves the time field empty, which SubmitClick then refuses.
        txtStartTime.setText(taskListResult.start_date != null && !taskListResult.start_date.trim().isEmpty() ? Utils.convertDateStringToString(taskListResult.start_date, "yyyy-MM-dd kk:mm:ss", "hh:mm aa") : "");
        goalTitle = taskListResult.goal_title;

        // Only "1" ticks the box; "0" and any other code leave it unticked.
        if (taskListResult.status.equalsIgnoreCase("0")) {
            chStatus.setChecked(false);

        } else if (taskListResult.status.equalsIgnoreCase("1")) {
            chStatus.setChecked(true);
        } else {
            chStatus.setChecked(false);
        }

        // Adapters are set first so the setSelection calls below have rows to pick.
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, R.layout.spinner_row, R.id.txtspinner, Priority);
        spPriority.setAdapter(adapter1);
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, R.layout.spinner_row, R.id.txtspinner, Impact);
        spImpact.setAdapter(adapter2);

        // Codes "1" to "3" select the matching position; any other code leaves the prompt row at
        // position 0, which SubmitClick rejects.
        if (taskListResult.impact.equalsIgnoreCase("1")) {
            spImpact.setSelection(1);
        } else if (taskListResult.impact.equalsIgnoreCase("2")) {
            spImpact.setSelection(2);
        } else if (taskListResult.impact.equalsIgnoreCase("3")) {
            spImpact.setSelection(3);

        }

        if (taskListResult.prority.equalsIgnoreCase("1")) {
            spPriority.setSelection(1);
        } else if (taskListResult.prority.equalsIgnoreCase("2")) {
            spPriority.setSelection(2);
        } else if (taskListResult.prority.equalsIgnoreCase("3")) {
            spPriority.setSelection(3);
        }
        // Goals load asynchronously, and SpAdapter stays null until onResponse builds it.
        callApi(1);
        spGoal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View v, int position, long id) {

                // A goal that is already due cannot be chosen; revert to the previous goal
                if (Utils.convertStringToDate(SpAdapter.eventList.get(position).duedate, "MM-dd-yyyy").getTime() <= Utils.convertStringToDate(Utils.millisToDate(System.currentTimeMillis(), "MM-dd-yyyy"), "MM-dd-yyyy").getTime()) {
                    if (isDisplayToast)
                        Toast.makeText(UpdateTaskActivity.this, SpAdapter.eventList.get(position).goaltitle + " goal is Due now.",
                                Toast.LENGTH_LONG).show();
                    isDisplayToast = false;
                    // The index is looked up by title in the shared goal list that backs
                    // SpAdapter, so it matches a spinner position.
                    spGoal.setSelection(Utils.indexOfGoalTitle(GetGoalDataAPI.objGoalList, goalTitle));
                    isDisplayToast = true;
                } else {
                    if (taskListResult == null) {
                        taskListResult = new TaskListResult();
                    }
                    // Both ids of the accepted goal are kept on the task; getValues copies them
                    // again at submit.
                    taskListResult.goalid = ((GoalListResult) SpAdapter.getItem(position)).goalId;
                    taskListResult.tempGoalId = ((GoalListResult) SpAdapter.getItem(position)).tempId;
                    // Remembered as the fallback for the next rejected pick.
                    goalTitle = String.valueOf(((GoalListResult) spGoal.getSelectedItem()).getGoaltitle());
                    isDisplayToast = true;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });


        spPriority.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View v, int position, long id) {
                if (taskListResult == null) {
                    taskListResult = new TaskListResult();
                }
                // The position is stored as text, e.g. "Medium" at position 2 becomes "2", the
                // same code Initialization reads back.
                taskListResult.prority = String.valueOf(spPriority.getSelectedItemPosition());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });

        spImpact.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View v, int position, long id) {
                if (taskListResult == null) {
                    taskListResult = new TaskListResult();
                }
                taskListResult.impact = String.valueOf(spImpact.getSelectedItemPosition());
                Utils.print("=================== pos >> " + position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });

    }

    /**
     * Overwrites the task's fields from the form. If the goal list never loaded, SpAdapter is null
     * and the goal lookup throws, which reaches SubmitClick through the rethrow.
     */
    private void getValues() {
        try {
            taskListResult.tasktitle = Utils.getTextValue(etTilte);
            taskListResult.taskDescription = Utils.getTextValue(etDescription);
            // Start date joins the due date field and the start time, so "09:30 PM" is sent as
            // 21:30:00 on that day.
            taskListResult.start_date = Utils.convertDateStringToString(Utils.getTextValue(txtDueDate) + " " + Utils.getTextValue(txtStartTime), "yyyy-MM-dd hh:mm aa", "yyyy-MM-dd HH:mm:ss");
            long _1HourInMillisecond = (60 * 60 * 1000); //1 hour in millisecond
            // The due date sent is the start plus one hour, so an 11:30 PM start gives 00:30:00 on
            // the next day; this replaces the due date read in Initialization.
            long endTime = Utils.convertStringToDate(Utils.getTextValue(txtDueDate) + " " + Utils.getTextValue(txtStartTime), "yyyy-MM-dd hh:mm aa").getTime() + _1HourInMillisecond;
            taskListResult.duedate = Utils.millisToDate(endTime, "yyyy-MM-dd HH:mm:ss");
            Utils.print("DATE IS >>> : " + Utils.getTextValue(etCompletedDate) + "::: " + etCompletedDate.getText().toString().trim());
            // Completion date is sent as displayed, without the reformatting applied to the other
            // dates.
            taskListResult.completiondate = Utils.getTextValue(etCompletedDate);
            taskListResult.prority = String.valueOf(spPriority.getSelectedItemPosition());
            taskListResult.impact = String.valueOf(spImpact.getSelectedItemPosition());
            taskListResult.goalid = ((GoalListResult) SpAdapter.getItem(spGoal.getSelectedItemPosition())).goalId;
            taskListResult.tempGoalId = ((GoalListResult) SpAdapter.getItem(spGoal.getSelectedItemPosition())).tempId;
            Utils.print("=================== taskListResult.impact >> " + taskListResult.goalid + "<<" + taskListResult.tempGoalId);
            if (chStatus.isChecked()) {
                taskListResult.status = "1";
            } else {
                taskListResult.status = "0";
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrown, so SubmitClick sends no half-built task.
            throw e;
        }
    }

    public void btnStartTime(View v) {
        Utils.setTimeField(this, txtStartTime);
    }

    /**
     * Tag 1 fetches goals and tag 2 sends the update; each API object is created once and reused
     * on later calls.
     */
    private void callApi(int tag) {
        // The dialog is dismissed in onResponse for every tag and result.
        Utils.showProgressDailog(this);
        if (tag == 1) {
            if (goalAPI == null)
                goalAPI = new GetGoalDataAPI(this, this);
            goalAPI.execute("", "", "", true);
        } else if (tag == 2) {
            if (updateTaskAPI == null) {
                updateTaskAPI = new UpdateTaskAPI(this, this);
            }
            updateTaskAPI.execute(taskListResult);
        }
    }

    /**
     * Checks run in order and stop at the first failure, so one message shows per tap; only when
     * all pass is the task filled and the update sent.
     */
    private void SubmitClick() {
        try {
            if (Utils.isEmptyText(etTilte)) {
                etTilte.setError(getResources().getString(R.string.vTilte));
            } else if (Utils.isEmptyText(etDescription)) {
                etDescription.setError(getResources().getString(R.string.vDescription));
            } else if (!Utils.isOnOrBeforeGoalDueDate(Utils.getTextValue(txtDueDate), GetGoalDataAPI.objGoalList.get(spGoal.getSelectedItemPosition()).duedate)) {
                Toast.makeText(this, getResources().getString(R.string.vDueDate), Toast.LENGTH_SHORT).show();
            } else if (Utils.getTextValue(txtStartTime).isEmpty()) {
                Toast.makeText(this, "Please select StartTime.", Toast.LENGTH_SHORT).show();
            } else if (((GoalListResult) spGoal.getSelectedItem()).goaltitle.trim().equalsIgnoreCase("Goals")) {
                Toast.makeText(this, "Select goal", Toast.LENGTH_SHORT).show();
            } else if (spImpact.getSelectedItem().toString().trim().equals("Impact: Degree this Task supports your Goals")) {
                Toast.makeText(this, "Set your impact", Toast.LENGTH_SHORT).show();
            } else if (spPriority.getSelectedItem().toString().trim().equals("Priority: Degree this Task supports others Goals")) {
                Toast.makeText(this, "Set your Priority", Toast.LENGTH_SHORT).show();
            } else if (chStatus.isChecked() && Utils.getTextValue((TextView) findViewById(R.id.etCompletiondate)).isEmpty()) {
                Toast.makeText(this, "Set Complete date", Toast.LENGTH_SHORT).show();
            } else {
                Utils.hideKeyBoard(UpdateTaskActivity.this, etTilte);
                getValues();
                callApi(2);
            }
        } catch (Exception e) {
            // Any failure, such as goals not loaded yet or getValues rethrowing, is reported as a
            // missing goal.
            e.printStackTrace();
            Toast.makeText(this, "Select goal", Toast.LENGTH_SHORT).show();
        }
    }

    public void btnDueDate(View v) {
        Utils.setDateTimeField(this, txtDueDate);
    }

    public void btnCompletedDate(View v) {
        // Choosing a completion date also ticks the status box, keeping date and status in step.
        Utils.setDateTimeField(this, etCompletedDate, new DateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                chStatus.setChecked(true);
            }
        });
    }

    public void btnAddGoalSubmit(View v) {
        SubmitClick();
    }

    public void btnIvBack(View v) {
        // Tells the caller nothing changed; onBackPressed only finishes, leaving Android's default
        // canceled result.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onResponse(String tag, Constant.API_RESULT result, Object obj) {
        // Dismissed first for every reply; failed replies do nothing else, so the screen stays
        // open for another try.
        Utils.dismissProgressDailog();
        if ("update_task".equals(tag) && result == Constant.API_RESULT.SUCCESS) {
            // RESULT_OK tells the launching screen the task changed.
            setResult(RESULT_OK);
            finish();
            overridePendingTransition(R.anim.activity_start_in, R.anim.activity_start_out);
            Toast.makeText(UpdateTaskActivity.this, getResources().getString(R.string.toast_Update), Toast.LENGTH_LONG).show();
        } else if ("goallist".equals(tag) && result == Constant.API_RESULT.SUCCESS) {
            // The adapter is rebuilt from the shared static list each time the goal list arrives.
            SpAdapter = new GoalSpinnerAdapter(this, GetGoalDataAPI.objGoalList);
            spGoal.setAdapter(SpAdapter);
            spGoal.setPrompt("Goals");
            // Cleared so selecting the task's current goal shows no toast even if that goal is
            // already due.
            isDisplayToast = false;
            // Picks the goal by the title stored on the task, not by id.
            spGoal.setSelection(Utils.indexOfGoalTitle(GetGoalDataAPI.objGoalList, taskListResult.goal_title));
        }
    }

}
