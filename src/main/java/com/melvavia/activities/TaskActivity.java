/*
 * Shows a server-fetched task list, optionally limited to one goal passed in the launching intent,
 * and lets the user filter, sort, edit, delete, add and export tasks. onCreate reads intent extras
 * into the filter fields, builds the filter dialog once, then requests the task list. callApi
 * starts numbered requests whose results come back through onResponse, keyed by a tag string. Each
 * task-list response also starts a goal-list request, and the add button checks that goal list
 * before opening the add screen. lastPos carries the tapped row index from the edit or delete
 * click to the delete request and its response, and sorting and deletion act on the adapter's own
 * list.
 */
package com.melvavia.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.borax12.materialdaterangepicker.date.DatePickerDialog;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.melvavia.Model.GoalListResult;
import com.melvavia.Model.TaskListResult;
import com.melvavia.R;
import com.melvavia.adapter.TaskExport;
import com.melvavia.adapter.TaskListAdapter;
import com.melvavia.api.DeleteTaskAPI;
import com.melvavia.api.GetGoalDataAPI;
import com.melvavia.api.GetTaskDataAPI;
import com.melvavia.custom.AlertDailogView;
import com.melvavia.data.Constant;
import com.melvavia.data.Utils;
import com.melvavia.volley.ResponseListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

/**
 * Task List Screen
 */
public class TaskActivity extends AppCompatActivity implements ResponseListener, View.OnClickListener {
    ListView taskListview;
    TaskListAdapter tasklistAdapter = null;
    /**
     * Copy of the last non-empty task-list response. The sort handler only checks it for
     * emptiness; sorting and deletion change the adapter's list instead.
     */
    private ArrayList<TaskListResult> taskList = null;
    private RelativeLayout rl_error_msg = null;
    private TextView tv_error_msg = null, txtSearchCountMessage;
    private GetTaskDataAPI taskAPI = null;
    private DeleteTaskAPI deleteTaskAPI = null;
    private GetGoalDataAPI getGoalDataAPI = null;
    private FloatingActionButton fab_add, fab_export;
    private FloatingActionMenu fam;

    /**
     * Row index of the task last tapped for edit or delete, read from the tapped view's tag. The
     * delete request and a successful delete response both use it, so it must be set before
     * callApi(2) runs.
     */
    int lastPos = -1;
    /**
     * Filter values passed in this order to the task-list request in callApi(1). zoneID, statusID
     * and taskType start from intent extras; the filter dialog's Apply handler overwrites the
     * dates and the status.
     */
    String goalID = "", tempGoalID = "", zoneID = "", statusID = "0", taskType = "", due_date = "", created_date = "", toDate = "";
    private Dialog dialogFilter = null;

    private ImageView ivToolSearch,ivSorting;
    private TextView tvDueDate, tvCreatedDate;
    private Spinner spStatus;
    /**
     * Spinner labels. Apply maps position p to status p-1, so the "Status" prompt at position 0
     * gives -1, which is stored as an empty string.
     */
    String[] Status = {"Status", "Incompleted", "Complete", "All"};
    private RelativeLayout llApply = null;

    /**
     * Set only when the intent carries IS_FROM_GOAL; otherwise it stays null.
     */
    private GoalListResult goalListResultBean = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);
        Initialization();
        Utils.addActivities("TaskActivity", this);
    }

    private void Initialization() {
        // getStringExtra returns null when the extra is absent, so taskType, zoneID and statusID
        // can be null here.
        taskType = getIntent().getStringExtra("TYPE");
        if (getIntent().getBooleanExtra("IS_FROM_GOAL", false)) {
            // Launching with IS_FROM_GOAL requires a GOALBEAN extra, because the next lines read
            // both the server goal id and the temporary id from it.
            goalListResultBean = (GoalListResult) getIntent().getSerializableExtra("GOALBEAN");
            goalID = goalListResultBean.goalId;
            tempGoalID = String.valueOf(goalListResultBean.tempId);
            Utils.print("===========goalListResultBean.tempId ::" + goalListResultBean.tempId);
        }
        zoneID = getIntent().getStringExtra("Zone");
        statusID = getIntent().getStringExtra("Status");
        // A missing or blank status extra falls back to "0".
        if (statusID == null || statusID.trim().equalsIgnoreCase("")) {
            statusID = "0";
        }

        taskListview = (ListView) findViewById(R.id.task_listview);
        fam = (FloatingActionMenu) findViewById(R.id.fab_menu);
        fab_add = (FloatingActionButton) findViewById(R.id.fab_add);
        fab_export = (FloatingActionButton) findViewById(R.id.fab_export);
        rl_error_msg = (RelativeLayout) findViewById(R.id.rl_error_msg);
        tv_error_msg = (TextView) findViewById(R.id.tv_error_msg);
        txtSearchCountMessage = (TextView) findViewById(R.id.txtSearchCountMessage);
        ivToolSearch = (ImageView) findViewById(R.id.ivToolSearch);
        ivSorting = (ImageView) findViewById(R.id.ivSorting);
        // Tag 0 means the next tap sorts by due date in descending order, and 1 means ascending.
        // onClick flips the tag after each sort.
        ivSorting.setTag(0);
        ivSorting.setOnClickListener(this);
        ivToolSearch.setOnClickListener(this);
        // Starts empty, so the sort handler's size check fails quietly until a task-list response
        // has arrived.
        taskList = new ArrayList<TaskListResult>();
        // The dialog is built before the first request, so the search icon can open it at any
        // time.
        setDialogFilter();
        callApi(1);
    }

    //API Call: 1 = task list, 2 = delete task, 3 = goal list
    public void callApi(int tag) {
        Utils.showProgressDailog(TaskActivity.this);
        if (tag == 1) {
            if (taskAPI == null) {
                taskAPI = new GetTaskDataAPI(this, this);
            }
            taskAPI.execute(tempGoalID, goalID, zoneID, statusID, taskType, due_date, created_date, toDate, true);
        } else if (tag == 2) {
            if (deleteTaskAPI == null) {
                deleteTaskAPI = new DeleteTaskAPI(this, this);
            }
            // Reads lastPos from the adapter's list and sends both the server and the temporary
            // task id, so a row must have been tapped first.
            deleteTaskAPI.execute(tasklistAdapter.taskList.get(lastPos).taskId, tasklistAdapter.taskList.get(lastPos).tempTaskId);
        } else if (tag == 3) {
            if (getGoalDataAPI == null) {
                getGoalDataAPI = new GetGoalDataAPI(this, this);
            }
            // Loads goals with empty filters; btnfabadd then reads the result through the static
            // GetGoalDataAPI.objGoalList.
            getGoalDataAPI.execute("", "", "", true);
        }
    }

    private void closeFloatingButton() {
        if (fam.isOpened()) {
            fam.close(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Opens the add-task screen only when a goal list has been loaded by callApi(3). When launched
     * from a goal, that goal is passed along, and a goal already past its due date blocks adding.
     * Request code 500 makes a RESULT_OK return reload the list.
     */
    public void btnfabadd(View v) {
        if (getIntent().getBooleanExtra("IS_FROM_GOAL", false)) {
            // Today is formatted and parsed again with the same MM-dd-yyyy pattern as the goal's
            // due date, so both sides are compared by day. Only a due date strictly earlier than
            // today shows the "Due now" toast; a goal due today still lets the user add.
            if (Utils.convertStringToDate(goalListResultBean.duedate, "MM-dd-yyyy").getTime() < Utils.convertStringToDate(Utils.millisToDate(System.currentTimeMillis(), "MM-dd-yyyy"), "MM-dd-yyyy").getTime()) {
                Toast.makeText(TaskActivity.this, "Your goal " + goalListResultBean.goaltitle + " is Due now.", Toast.LENGTH_LONG).show();
            } else if (getGoalDataAPI != null && GetGoalDataAPI.objGoalList != null && GetGoalDataAPI.objGoalList.size() > 0) {
                if (getIntent().getBooleanExtra("IS_FROM_GOAL", false)) {
                    startActivityForResult(new Intent(this, AddTaskActivity.class).putExtra("GOAL_BEAN", goalListResultBean), 500);
                } else {
                    // Open Add Task Page
                    startActivityForResult(new Intent(this, AddTaskActivity.class), 500);
                }
            } else {
                Toast.makeText(TaskActivity.this, "Please add goal first.", Toast.LENGTH_LONG).show();
            }
        } else {
            if (getGoalDataAPI != null && GetGoalDataAPI.objGoalList != null && GetGoalDataAPI.objGoalList.size() > 0) {
                // Open Add Task Page
                if (getIntent().getBooleanExtra("IS_FROM_GOAL", false)) {
                    startActivityForResult(new Intent(this, AddTaskActivity.class).putExtra("GOAL_BEAN", goalListResultBean), 500);
                } else {
                    startActivityForResult(new Intent(this, AddTaskActivity.class), 500);
                }
            } else {
                Toast.makeText(TaskActivity.this, "Please add goal first.", Toast.LENGTH_LONG).show();
            }
        }
        closeFloatingButton();
    }

    /**
     * Exports taskAPI.objList as returned by the last task-list request. At least one successful,
     * non-empty response is needed first.
     */
    public void btnfabexport(View v) {
        closeFloatingButton();
        if (taskAPI != null && taskAPI.objList != null && taskAPI.objList.size() > 0) {
            TaskExport taskExport = new TaskExport(this, taskAPI.objList);
            taskExport.execute("url");
        } else {
            Toast.makeText(TaskActivity.this, "No Task Found", Toast.LENGTH_SHORT).show();
        }
    }

    public void btnIvBack(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.ivToolSearch:
                if(dialogFilter!=null){
                    dialogFilter.show();
                }
                break;

            // taskList is non-empty only after a successful response has also created
            // tasklistAdapter, so the adapter exists whenever this branch sorts.
            case R.id.ivSorting:
                if (taskList != null && taskList.size() > 0) {
                    if (Integer.parseInt(ivSorting.getTag().toString()) == 0) {
                        // The comparison is a case-insensitive string order on duedate. It follows
                        // calendar order only when the strings put the year first and use
                        // fixed-width fields.
                        Collections.sort(tasklistAdapter.taskList, new Comparator<TaskListResult>() {
                            @Override
                            public int compare(TaskListResult str1, TaskListResult str2) {
                                return str2.duedate.compareToIgnoreCase(str1.duedate);
                            }
                        });
                        ivSorting.setImageResource(R.drawable.ascending);
                        // The icon and tag switch so the next tap sorts the opposite way.
                        ivSorting.setTag(1);
                    } else {
                        Collections.sort(tasklistAdapter.taskList, new Comparator<TaskListResult>() {
                            @Override
                            public int compare(TaskListResult str1, TaskListResult str2) {
                                return str1.duedate.compareToIgnoreCase(str2.duedate);
                            }
                        });
                        ivSorting.setImageResource(R.drawable.descending);
                        ivSorting.setTag(0);
                    }
                    tasklistAdapter.notifyDataSetChanged();
                }
                break;

            case R.id.img_edit:
                // The row index is taken from the button's tag and kept in lastPos.
                lastPos = Integer.parseInt(view.getTag().toString());
                Intent updateIntent = new Intent(this, UpdateTaskActivity.class);
                updateIntent.putExtra("TASK_LIST_RESULT", tasklistAdapter.taskList.get(lastPos));
                // Shares request code 500 with the add screen, so a successful edit reloads the
                // list with the current filters.
                startActivityForResult(updateIntent, 500);
                break;
            case R.id.img_delete:
                lastPos = Integer.parseInt(view.getTag().toString());
                AlertDailogView.showAlert(
                        this,
                        "Would you like to delete this Task?",
                        getResources().getString(R.string.DELETE), true, getResources().getString(R.string.CANCEL), new AlertDailogView.OnCustomPopUpDialogButtonClickListener() {
                            @Override
                            public void OnButtonClick(int tag, int btnPos) {
                                // Only button position 1 sends the delete request; any other
                                // position does nothing here.
                                if (btnPos == 1) {
                                    callApi(2);
                                }
                            }
                        }, 0).show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Utils.print("============ RequestCode >> " + requestCode + "::" + resultCode);
        // Both the add and the edit screens use code 500; any other result code leaves the list as
        // it is.
        if (requestCode == 500 && resultCode == RESULT_OK) {
            callApi(1);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResponse(String tag, Constant.API_RESULT result, Object object) {
        // The progress dialog is dismissed for every response, whatever its tag.
        Utils.dismissProgressDailog();
        if (tag == "tasklist") {
            // Every task-list response, successful or not, starts a goal-list request, which shows
            // the progress dialog again.
            callApi(3);
            if (result == Constant.API_RESULT.SUCCESS) {
                Utils.print("==================taskAPI.objList >> " + taskAPI.objList.size());
                if (taskAPI.objList != null && taskAPI.objList.size() > 0) {
                    // A new adapter is built for each successful response and attached to the
                    // list. The count text is formatted from the adapter list's size.
                    this.taskList = new ArrayList<TaskListResult>();
                    this.taskList.addAll(taskAPI.objList);
                    rl_error_msg.setVisibility(View.GONE);
                    taskListview.setVisibility(View.VISIBLE);
                    tasklistAdapter = new TaskListAdapter(this);
                    tasklistAdapter.addDataList(taskAPI.objList);
                    taskListview.setAdapter(tasklistAdapter);
                    tasklistAdapter.notifyDataSetChanged();
                    txtSearchCountMessage.setVisibility(View.VISIBLE);
                    txtSearchCountMessage.setText(String.format(getResources().getString(R.string.Total_result_count_is), "" + tasklistAdapter.taskList.size()));
                } else {
                    // An empty result hides the list and the count and shows the task error
                    // message.
                    taskListview.setVisibility(View.GONE);
                    rl_error_msg.setVisibility(View.VISIBLE);
                    tv_error_msg.setText(getResources().getString(R.string.task_error_message));
                    txtSearchCountMessage.setVisibility(View.GONE);
                }
            } else {
                // A failed request is shown the same way as an empty result.
                taskListview.setVisibility(View.GONE);
                rl_error_msg.setVisibility(View.VISIBLE);
                tv_error_msg.setText(getResources().getString(R.string.task_error_message));
                txtSearchCountMessage.setVisibility(View.GONE);
            }
        } else if (tag == "delete_task") {
            if (result == Constant.API_RESULT.SUCCESS) {
                // Removes the row at lastPos from the adapter list only after the server confirms
                // the delete. The count is hidden once no rows remain.
                tasklistAdapter.taskList.remove(lastPos);
                tasklistAdapter.notifyDataSetChanged();
                taskListview.invalidateViews();
                txtSearchCountMessage.setVisibility(tasklistAdapter.taskList.size()>0?View.VISIBLE:View.GONE);
                txtSearchCountMessage.setText(String.format(getResources().getString(R.string.Total_result_count_is), "" + tasklistAdapter.taskList.size()));
            }
        } else if (tag == "goallist") {
            // Goals need no handling here, because btnfabadd reads them straight from
            // GetGoalDataAPI.objGoalList.
            if (result == Constant.API_RESULT.SUCCESS) {
            }
        }
    }

    /**
     * Builds the filter dialog once. Its due-date text, created-date text and status spinner are
     * the only inputs that Apply reads.
     */
    private void setDialogFilter() {
        dialogFilter = new Dialog(this);
        dialogFilter.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogFilter.setContentView(R.layout.dailog_search_goal);
        spStatus = (Spinner) dialogFilter.findViewById(R.id.spStatus);
        tvDueDate = (TextView) dialogFilter.findViewById(R.id.tvDueDate);
        tvCreatedDate = (TextView) dialogFilter.findViewById(R.id.tvCreatedDate);
        llApply = (RelativeLayout) dialogFilter.findViewById(R.id.llApply);

        tvDueDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar now = Calendar.getInstance();

                int month = now.get(Calendar.MONTH);
                int year = now.get(Calendar.YEAR);
                int day = now.get(Calendar.DATE);
                int month_end = now.get(Calendar.MONTH);
                int year_end = now.get(Calendar.YEAR);
                int day_end = now.get(Calendar.DATE);
                // Preselects the picker from the current text. That text is either "Y-MM-DD To
                // Y-MM-DD", as written by onDateSet, or a single date, with '-' or '/' separators
                // and the year first. The month field is lowered by one because Calendar months
                // start at zero, so "03" becomes 2. Any other text keeps today as both ends.
                if (tvDueDate.getText().toString().trim().contains("To")) {
                    if (tvDueDate.getText().toString().trim().contains("-")) {
                        month = Integer.parseInt(tvDueDate.getText().toString().trim().split("To")[0].trim().split("-")[1]) - 1;
                        year = Integer.parseInt(tvDueDate.getText().toString().trim().split("To")[0].trim().split("-")[0]);
                        day = Integer.parseInt(tvDueDate.getText().toString().trim().split("To")[0].trim().split("-")[2]);
                        month_end = Integer.parseInt(tvDueDate.getText().toString().trim().split("To")[1].trim().split("-")[1]) - 1;
                        year_end = Integer.parseInt(tvDueDate.getText().toString().trim().split("To")[1].trim().split("-")[0]);
                        day_end = Integer.parseInt(tvDueDate.getText().toString().trim().split("To")[1].trim().split("-")[2]);
                    } else if (tvDueDate.getText().toString().trim().contains("/")) {
                        month = Integer.parseInt(tvDueDate.getText().toString().trim().split("To")[0].trim().split("/")[1]) - 1;
                        year = Integer.parseInt(tvDueDate.getText().toString().trim().split("To")[0].trim().split("/")[0]);
                        day = Integer.parseInt(tvDueDate.getText().toString().trim().split("To")[0].trim().split("/")[2]);
                        month_end = Integer.parseInt(tvDueDate.getText().toString().trim().split("To")[1].trim().split("/")[1]) - 1;
                        year_end = Integer.parseInt(tvDueDate.getText().toString().trim().split("To")[1].trim().split("/")[0]);
                        day_end = Integer.parseInt(tvDueDate.getText().toString().trim().split("To")[1].trim().split("/")[2]);
                    }
                } else {
                    if (tvDueDate.getText().toString().trim().contains("-")) {
                        month = Integer.parseInt(tvDueDate.getText().toString().trim().split("-")[1]) - 1;
                        year = Integer.parseInt(tvDueDate.getText().toString().trim().split("-")[0]);
                        day = Integer.parseInt(tvDueDate.getText().toString().trim().split("-")[2]);
                        // A single date is used as both the start and the end of the range.
                        month_end = month;
                        year_end = year;
                        day_end = day;
                    } else if (tvDueDate.getText().toString().trim().contains("/")) {
                        month = Integer.parseInt(tvDueDate.getText().toString().trim().split("/")[1]) - 1;
                        year = Integer.parseInt(tvDueDate.getText().toString().trim().split("/")[0]);
                        day = Integer.parseInt(tvDueDate.getText().toString().trim().split("/")[2]);
                        month_end = month;
                        year_end = year;
                        day_end = day;
                    }
                }

                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth,
                                                  int yearEnd, int monthOfYearEnd, int dayOfMonthEnd) {
                                // Writes a zero-padded, year-first range. onDateSet gives
                                // zero-based months, so one is added here; the preselect code
                                // above and the Apply handler split this text on "To".
                                tvDueDate.setText(Utils.pad(year) + "-" + Utils.pad(monthOfYear + 1) + "-" + Utils.pad(dayOfMonth) + " To " + Utils.pad(yearEnd) + "-" + Utils.pad(monthOfYearEnd + 1) + "-" + Utils.pad(dayOfMonthEnd));
                            }
                        },
                        year,
                        month,
                        day,
                        year_end,
                        month_end,
                        day_end
                );
                dpd.setAutoHighlight(true);
                dpd.show(getFragmentManager(), "Datepickerdialog");
            }
        });

        tvCreatedDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The created date is filled in through a Utils helper, and Apply reads its text
                // unchanged.
                Utils.setDateTimeField(TaskActivity.this, tvCreatedDate);
            }
        });

        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, R.layout.spinner_row, R.id.txtspinner, Status);
        spStatus.setAdapter(adapter2);

        // Preselects "Incompleted", so Apply sends status "0" unless the user changes the spinner.
        spStatus.setSelection(1);
        llApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // For a range, due_date takes the part before "To" and toDate the part after it.
                // For a single date or no text, due_date takes the whole text and toDate is empty.
                due_date = tvDueDate.getText().toString().contains("To") ? tvDueDate.getText().toString().trim().split("To")[0].trim() : tvDueDate.getText().toString().trim();

                created_date = tvCreatedDate.getText().toString();
                toDate = tvDueDate.getText().toString().contains("To") ? tvDueDate.getText().toString().trim().split("To")[1].trim() : "";
                // The position is lowered by one: 0 gives "", 1 gives "0", 2 gives "1" and 3 gives
                // "2".
                statusID = String.valueOf(spStatus.getSelectedItemPosition() - 1).equalsIgnoreCase("-1") ? "" : String.valueOf(spStatus.getSelectedItemPosition() - 1);
                // Validation runs before "All" is cleared. For example, choosing "All" with no
                // dates passes with status "2", which then becomes "" so the request has no status
                // filter.
                if (!spinnerValidation()) {
                    statusID = statusID.equalsIgnoreCase("2") ? "" : statusID;
                    callApi(1);
                    // The dialog closes only after a request has been sent; a failed validation
                    // keeps it open.
                    dialogFilter.dismiss();
                }
            }
        });
    }

    /**
     * Returns true, meaning an error, and shows a toast when the due date, the created date and
     * the status are all blank, as when the "Status" prompt is chosen with no dates. The Apply
     * handler sends a request only on false.
     */
    private boolean spinnerValidation() {
        boolean hasError = false;
        if (due_date.trim().isEmpty() && created_date.trim().isEmpty() && statusID.trim().isEmpty()) {
            hasError = true;
            Toast.makeText(TaskActivity.this, getResources().getString(R.string.selectSpinner), Toast.LENGTH_SHORT).show();
        }
        return hasError;
    }
}
