/*
 * Robolectric tests of the task screens: the list with its filter, sort and count, the add and
 * update forms, delete, export to a spreadsheet, and the overdue list. Each test signs up a fresh
 * user on a plain host Activity, which then serves as the context for creating goals and tasks and
 * for direct API calls. Screens are opened with the same intent extras the main screen or a goal
 * screen would send. Results are checked in several places: the list rows, toasts and dialogs, the
 * local DB through TaskBll, and the server's own tasklist answer. settle() waits for the progress
 * dialog to close after each action that loads data.
 */
package com.melvavia;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.melvavia.Model.GoalListResult;
import com.melvavia.Model.TaskListResult;
import com.melvavia.activities.AddTaskActivity;
import com.melvavia.activities.OverDueTaskActivity;
import com.melvavia.activities.TaskActivity;
import com.melvavia.activities.UpdateTaskActivity;
import com.melvavia.api.PiviAnalysisAPI;
import com.melvavia.bll.TaskBll;
import com.melvavia.data.Pref;
import com.melvavia.volley.DataResponseListener;
import com.melvavia.volley.WebInterface;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jxl.Sheet;
import jxl.Workbook;

/** Task tests: list (filter, sort, count), add, update, delete, export, overdue. */
@RunWith(RobolectricTestRunner.class)
public class TaskTest extends AppTest {

    /**
     * The host Activity used as the context for helper calls and for the intents that start
     * screens.
     */
    private Activity caller;

    @Before
    public void newUser() {
        caller = Robolectric.buildActivity(Activity.class).setup().get();
        signUp(caller);
    }

    @Test
    public void listShowsTasksOfTheGoalWithCountAndSortFlipsDueDateOrder() {
        GoalListResult launch = addGoal(caller, "Launch", "2099-12-31");
        // Weed belongs to another goal, so it shows whether opening from Launch keeps out other
        // goals' tasks.
        addTask(caller, addGoal(caller, "Garden", "2099-12-31"), "Weed", "2099-03-10 09:00", "2099-03-10 10:00", "3", "3");
        addTwoTasks(launch);
        // Opened from goal Launch, the list shows only that goal's tasks, in due order.
        TaskActivity screen = openTasks(launch, "");
        assertEquals(asList(PLAN, BUILD), rows(screen, R.id.task_listview));
        assertEquals("Total results: 2", text(screen, R.id.txtSearchCountMessage));

        // Each tap of the sort icon reverses the due-date order, so two taps bring back the
        // original order.
        screen.findViewById(R.id.ivSorting).performClick();
        assertTrue(rows(screen, R.id.task_listview).get(0).startsWith("Build "));
        screen.findViewById(R.id.ivSorting).performClick();
        assertTrue(rows(screen, R.id.task_listview).get(0).startsWith("Plan "));

        // from the main screen's zone row: Reduce ("4") lists the other goal's task only
        List<String> weed = asList("Weed Goal: Garden Due: 03-10-2099 10:00 AM Priority: LOW Impact: LOW");
        assertEquals(weed, rows(openTasks(null, "4"), R.id.task_listview));
        // started with no status extra, as with a blank one
        Intent noStatus = new Intent(caller, TaskActivity.class).putExtra("TYPE", "").putExtra("Zone", "4");
        screen = Robolectric.buildActivity(TaskActivity.class, noStatus).setup().get();
        // The list loads asynchronously, so the test waits for the progress dialog to close before
        // reading rows.
        settle();
        assertEquals(weed, rows(screen, R.id.task_listview));
    }

    @Test
    public void filterNeedsAChoiceAndSendsThePickedDueDateRange() {
        addTwoTasks(addGoal(caller, "Launch", "2099-12-31"));
        TaskActivity screen = openTasks(null, "");
        screen.findViewById(R.id.ivToolSearch).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        ((Spinner) filter.findViewById(R.id.spStatus)).setSelection(0);
        filter.findViewById(R.id.llApply).performClick();
        assertEquals("Please choose at least one filter.", ShadowToast.getTextOfLatestToast());
        // The filter dialog stays open after the refusal.
        assertTrue(filter.isShowing());

        // Tapping the due-date field opens a dialog fragment with two date pickers, from and to.
        // Idling the looper lets the fragment show, so its view exists.
        filter.findViewById(R.id.tvDueDate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View picker = ((DialogFragment) screen.getFragmentManager().findFragmentByTag("Datepickerdialog")).getView();
        List<DatePicker> fromTo = views(picker, DatePicker.class);
        // DatePicker months start at 0, so 2 here is the third month.
        fromTo.get(0).updateDate(2099, 2, 1);
        fromTo.get(1).updateDate(2099, 2, 10);
        // The OK button is found by its text, since the fragment's buttons have no id known to the
        // test.
        for (Button button : views(picker, Button.class))
            if (button.getText().toString().equals("OK"))
                button.performClick();
        // The chosen range appears in the field in year-month-day form, joined by " To ".
        assertEquals("2099-03-01 To 2099-03-10", ((TextView) filter.findViewById(R.id.tvDueDate)).getText().toString());

        filter.findViewById(R.id.llApply).performClick();
        settle();
        assertFalse(filter.isShowing());
        // Only Plan falls inside the range, while Build is due after it.
        assertEquals(asList(PLAN), rows(screen, R.id.task_listview));
        assertEquals("Total results: 1", text(screen, R.id.txtSearchCountMessage));
    }

    @Test
    public void addNeedsAGoalThatIsNotPastDue() {
        TaskActivity screen = openTasks(null, "");
        // With no goal at all, the add button shows a toast instead of opening the form.
        screen.findViewById(R.id.fab_add).performClick();
        assertEquals("Please add goal first.", ShadowToast.getTextOfLatestToast());

        screen = openTasks(addGoal(caller, "Old", "2020-01-01"), "");
        // A goal that is already past due also blocks the add, the toast names that goal, and no
        // screen is started.
        screen.findViewById(R.id.fab_add).performClick();
        assertEquals("Your goal Old is Due now.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void addChecksItsFieldsInOrderAndSendsAMidnightStartAsHour00() {
        addGoal(caller, "Launch", "2099-06-30");
        AddTaskActivity form = (AddTaskActivity) openForm(openTasks(null, "").findViewById(R.id.fab_add));
        EditText title = form.findViewById(R.id.etTitle), description = form.findViewById(R.id.etDescription);
        // Missing title and description are reported as errors on their fields. Later checks are
        // reported as toasts, one at a time in this order.
        submit(form);
        assertEquals(form.getString(R.string.vTilte), title.getError().toString());
        title.setText("Ship");
        submit(form);
        assertEquals(form.getString(R.string.vDescription), description.getError().toString());
        description.setText("Ship it");
        assertEquals(form.getString(R.string.vDueDate), submit(form));
        // A task due after its goal's due date is refused.
        pickDate(form.findViewById(R.id.etDuedate), 2099, 7, 1);
        assertEquals(form.getString(R.string.vDateSelection), submit(form));
        pickDate(form.findViewById(R.id.etDuedate), 2099, 6, 30);
        assertEquals("Please select StartTime.", submit(form));
        pickTime(form.findViewById(R.id.etStartTime), 19, 30);
        assertEquals("Set your Priority", submit(form));
        ((Spinner) form.findViewById(R.id.spPriority)).setSelection(1);
        assertEquals("Set your impact", submit(form));
        // Every refusal keeps the form open.
        assertFalse(form.isFinishing());

        // a start in the midnight hour is sent as hour 00 of the day, not 24
        pickTime(form.findViewById(R.id.etStartTime), 0, 15);
        ((Spinner) form.findViewById(R.id.spImpact)).setSelection(1);
        submit(form);
        settle();
        // The stored due time is one hour after the start. A start at 00:15 gives 00:15 and 01:15
        // on the same day.
        assertEquals("2099-06-30 00:15 2099-06-30 01:15", form.getTaskListResult.start_date + " " + form.getTaskListResult.duedate);
    }

    @Test
    public void addedTaskShowsInTheListAtTheServerAndInTheLocalDb() throws Exception {
        GoalListResult launch = addGoal(caller, "Launch", "2099-06-30");
        addTask(caller, launch, "Plan", "2099-03-05 09:00", "2099-03-05 10:00", "1", "1");
        // Plan already exists, so the list should show the new task after it.
        TaskActivity screen = openTasks(launch, "");
        AddTaskActivity form = (AddTaskActivity) openForm(screen.findViewById(R.id.fab_add));
        ((EditText) form.findViewById(R.id.etTitle)).setText("Ship");
        ((EditText) form.findViewById(R.id.etDescription)).setText("Ship it");
        pickDate(form.findViewById(R.id.etDuedate), 2099, 6, 30); // the goal's due date
        pickTime(form.findViewById(R.id.etStartTime), 19, 30);
        ((Spinner) form.findViewById(R.id.spPriority)).setSelection(1);
        ((Spinner) form.findViewById(R.id.spImpact)).setSelection(2);
        submit(form);
        settle();
        assertEquals("Task added successfully.", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());

        TaskListResult stored = local("Ship");
        // Locally, the due time is stored month-first with seconds and is one hour after the 19:30
        // start, which gives 20:30. The row also keeps the zone, type and goal title worked out by
        // the form.
        assertEquals("06-30-2099 20:30:00 2 1 Launch", stored.duedate + " " + stored.zone + " " + stored.type + " " + stored.goal_title);
        // The list reloads only when it receives the finished form's result.
        returnTo(screen, form);
        // The row shows the due time in 12-hour form, so 20:30 becomes 08:30 PM.
        assertEquals(asList(PLAN, "Ship Goal: Launch Due: 06-30-2099 08:30 PM Priority: HIGH Impact: MEDIUM"), rows(screen, R.id.task_listview));
        JSONObject atServer = serverTasks().get("Ship");
        // The server stores both times year-first with seconds.
        assertEquals("2099-06-30 19:30:00 2099-06-30 20:30:00 Launch 2 1", atServer.getString("start_date") + " "
                + atServer.getString("duedate") + " " + atServer.getString("goal_title") + " " + atServer.getString("zone") + " " + atServer.getString("type"));
    }

    @Test
    public void updateSavesItsChangesWithAPmStartTimeAndCompletion() throws Exception {
        GoalListResult launch = addGoal(caller, "Launch", "2099-12-31");
        addTwoTasks(launch);
        TaskActivity screen = openTasks(launch, "");
        UpdateTaskActivity form = (UpdateTaskActivity) openForm(row(screen, R.id.task_listview, 0).findViewById(R.id.img_edit));
        // The form is prefilled from the chosen task, and its spinner positions match the values
        // it was added with.
        assertEquals("Plan|Plan it|2099-03-05|09:00 AM|1|1", text(form, R.id.etTitle) + "|" + text(form, R.id.etDescription) + "|"
                + text(form, R.id.etDuedate) + "|" + text(form, R.id.etStartTime) + "|"
                + ((Spinner) form.findViewById(R.id.spPriority)).getSelectedItemPosition() + "|" + ((Spinner) form.findViewById(R.id.spImpact)).getSelectedItemPosition());

        ((EditText) form.findViewById(R.id.etTitle)).setText("Plan again");
        pickDate(form.findViewById(R.id.etDuedate), 2099, 4, 2);
        pickTime(form.findViewById(R.id.etStartTime), 19, 30);
        // Picking a completion date ticks the completion box by itself.
        pickDate(form.findViewById(R.id.etCompletiondate), 2099, 3, 1);
        assertTrue(((CheckBox) form.findViewById(R.id.chCompletion)).isChecked());
        submit(form);
        // Waits for the update's progress dialog to close before checking the toast.
        settle();
        assertEquals("Updated successfully.", ShadowToast.getTextOfLatestToast());

        returnTo(screen, form);
        assertEquals(asList(BUILD), rows(screen, R.id.task_listview)); // the incomplete ones
        screen.findViewById(R.id.ivToolSearch).performClick();
        ((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.spStatus)).setSelection(2); // Complete
        ShadowDialog.getLatestDialog().findViewById(R.id.llApply).performClick();
        settle();
        // The completed task keeps its impact, and its due time shows 08:30 PM, one hour after the
        // 19:30 start.
        assertEquals(asList("Plan again Goal: Launch Due: 04-02-2099 08:30 PM Priority: HIGH Impact: HIGH"), rows(screen, R.id.task_listview));
        JSONObject atServer = serverTasks().get("Plan again");
        // The server marks the task with status 1 and stores the picked completion date; only its
        // date part is compared.
        assertEquals("2099-04-02 19:30:00 1 2099-03-01", atServer.getString("start_date") + " " + atServer.getString("status") + " "
                + atServer.getString("completiondate").substring(0, 10));
    }

    @Test
    public void deleteAsksFirstAndCancelKeepsTheTask() throws Exception {
        addTwoTasks(addGoal(caller, "Launch", "2099-12-31"));
        TaskActivity screen = openTasks(null, "");
        row(screen, R.id.task_listview, 0).findViewById(R.id.img_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancel removes nothing, either from the list or at the server.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(asList(PLAN, BUILD), rows(screen, R.id.task_listview));
        // serverTasks keeps the server's answer order, so this also checks the order.
        assertEquals(asList("Plan", "Build"), new ArrayList<>(serverTasks().keySet()));

        row(screen, R.id.task_listview, 0).findViewById(R.id.img_delete).performClick();
        confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Would you like to delete this Task?", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        // Only the positive button deletes, and the count message is updated along with the rows.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(asList(BUILD), rows(screen, R.id.task_listview));
        assertEquals("Total results: 1", text(screen, R.id.txtSearchCountMessage));
        assertEquals(asList("Build"), new ArrayList<>(serverTasks().keySet()));
    }

    @Test
    public void exportWritesTheLoadedTasksToAnXlsFileUnderPiVI() throws Exception {
        // With no tasks loaded, export only shows a toast.
        openTasks(null, "").findViewById(R.id.fab_export).performClick();
        assertEquals("No Task Found", ShadowToast.getTextOfLatestToast());

        addTwoTasks(addGoal(caller, "Launch", "2099-12-31"));
        TaskActivity screen = openTasks(null, "");
        screen.findViewById(R.id.fab_export).performClick();
        NotificationManager notices = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        // A single notification marks the end of the export, so the file can be read after it.
        waitFor(() -> shadowOf(notices).getAllNotifications().size() == 1);
        // Each test signs up a new user, so the PiVI folder is expected to hold exactly one file,
        // named Task followed by digits, with the .xls extension.
        File[] files = new File(Environment.getExternalStorageDirectory(), "PiVI").listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches("Task\\d+\\.xls"));
        // Reads the Tasks sheet with jxl and joins each row's cells with '|'. The first line is
        // the header, followed by one line per task in list order.
        Sheet sheet = Workbook.getWorkbook(files[0]).getSheet("Tasks");
        List<String> lines = new ArrayList<>();
        for (int r = 0; r < sheet.getRows(); r++) {
            StringBuilder line = new StringBuilder();
            for (int c = 0; c < sheet.getColumns(); c++)
                line.append(c > 0 ? "|" : "").append(sheet.getCell(c, r).getContents());
            lines.add(line.toString());
        }
        assertEquals(asList("Tasks|Goals|Due Date|Priority|Impact", "Plan|Launch|03-05-2099 10:00 AM|HIGH|HIGH",
                "Build|Launch|03-20-2099 10:00 AM|MEDIUM|MEDIUM"), lines);
    }

    @Test
    public void overdueListEditOpensTheTaskAndDeleteRemovesIt() throws Exception {
        GoalListResult launch = addGoal(caller, "Launch", "2099-12-31");
        // Both tasks are already past due under a goal that is not, so they appear as overdue.
        addTask(caller, launch, "Call", "2020-01-10 09:00", "2020-01-10 10:00", "1", "1");
        addTask(caller, launch, "Pay", "2020-01-11 09:00", "2020-01-11 10:00", "1", "1");
        // The dashboard call provides the overdue list that the main screen would pass to
        // OverDueTaskActivity.
        PiviAnalysisAPI dashboard = new PiviAnalysisAPI(caller, (tag, result, object) -> { });
        dashboard.execute();
        Intent intent = new Intent(caller, OverDueTaskActivity.class).putExtra("OVER_DUE_TASK", dashboard.objOverDueList);
        OverDueTaskActivity screen = Robolectric.buildActivity(OverDueTaskActivity.class, intent).setup().get();
        assertEquals(2, rows(screen, R.id.listview).size());

        UpdateTaskActivity form = (UpdateTaskActivity) openForm(row(screen, R.id.listview, 0).findViewById(R.id.img_edit));
        // Edit opens the update form filled with the first overdue task.
        assertEquals("Call|2020-01-10", text(form, R.id.etTitle) + "|" + text(form, R.id.etDuedate));

        // Delete here acts at once, without a confirmation dialog.
        row(screen, R.id.listview, 0).findViewById(R.id.img_delete).performClick();
        settle();
        assertEquals(asList("Pay Goal: Launch Due: 01-11-2020 10:00 AM Priority: HIGH Impact: HIGH"), rows(screen, R.id.listview));
        // The deleted task is gone from the server as well as from the list.
        assertEquals(asList("Pay"), new ArrayList<>(serverTasks().keySet()));
    }

    // ---------------------------------------------------------------- helpers

    private static final String PLAN = "Plan Goal: Launch Due: 03-05-2099 10:00 AM Priority: HIGH Impact: HIGH";
    /**
     * Expected rows show Due as the task's end time, written month-first in 12-hour form. Priority
     * and impact arguments 1, 2 and 3 show as HIGH, MEDIUM and LOW.
     */
    private static final String BUILD = "Build Goal: Launch Due: 03-20-2099 10:00 AM Priority: MEDIUM Impact: MEDIUM";

    private void addTwoTasks(GoalListResult goal) {
        // The arguments are the goal, title, start, end, priority and impact.
        addTask(caller, goal, "Plan", "2099-03-05 09:00", "2099-03-05 10:00", "1", "1");
        addTask(caller, goal, "Build", "2099-03-20 09:00", "2099-03-20 10:00", "2", "2");
    }

    /** TaskActivity as the main screen opens it (Zone), or as a goal opens it (IS_FROM_GOAL, GOALBEAN). */
    private TaskActivity openTasks(GoalListResult goal, String zone) {
        // Blank TYPE and Status mean no type or status filter, and Zone is passed as given.
        Intent intent = new Intent(caller, TaskActivity.class).putExtra("TYPE", "").putExtra("Zone", zone).putExtra("Status", "");
        if (goal != null)
            intent.putExtra("IS_FROM_GOAL", true).putExtra("GOALBEAN", goal);
        TaskActivity screen = Robolectric.buildActivity(TaskActivity.class, intent).setup().get();
        // Waits for the first load so callers can read the rows at once.
        settle();
        return screen;
    }

    /** Clicks the button that opens a form, and opens the form with its goals loaded. */
    private static Activity openForm(View button) {
        button.performClick();
        Activity form = nextScreen();
        // Waits for the form's own loading, such as its goals, before the caller fills it in.
        settle();
        return form;
    }

    /** Hands the finished form's result back to the list, which reloads. */
    private static void returnTo(Activity list, Activity form) {
        // The form's intent is passed as the request, so the shadow can match the result to the
        // start that opened the form; the list then reloads.
        shadowOf(list).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        settle();
    }

    /** Waits until the answers behind the shown progress dialog have arrived (the last one closes it). */
    private static void settle() {
        // Waits on whichever dialog was shown last, so call it only after an action that shows a
        // progress dialog.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Taps the form's submit button; returns the toast it showed, if any. */
    private static String submit(Activity form) {
        // The reset keeps a toast from an earlier submit from being returned, so the method
        // returns null when this submit shows none.
        ShadowToast.reset();
        form.findViewById(R.id.btnSubmit).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private static void pickDate(View field, int year, int month, int day) {
        field.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Callers pass months from 1, and the dialog counts them from 0.
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the callbacks the dialog posted, so the field text is updated before the
        // caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickTime(View field, int hour, int minute) {
        field.performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Hours are on a 24-hour clock, so 0 is the midnight hour.
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(Activity screen, int listId, int position) {
        ListView list = screen.findViewById(listId);
        // Builds a fresh row view each time, so clicks go to the listeners the adapter sets on
        // that view.
        return list.getAdapter().getView(position, null, list);
    }

    /** The rows the list shows, each as its texts on one line. */
    private static List<String> rows(Activity screen, int listId) {
        ListView list = screen.findViewById(listId);
        List<String> rows = new ArrayList<>();
        // A hidden list or one without an adapter yields no rows rather than stale ones.
        for (int i = 0; list.getVisibility() == View.VISIBLE && list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            rows.add(screenText(row(screen, listId, i)).replaceAll("(?m)^\\w+: ", "").trim().replace('\n', ' '));
        return rows;
    }

    private static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Depth-first with the root first, so pickers and buttons come in layout order.
        if (type.isInstance(root))
            found.add(type.cast(root));
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
            found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        return found;
    }

    /** The user's task in the local DB, with its zone, type and goal. */
    private TaskListResult local(String title) {
        // Empty filters ask TaskBll for all of the user's tasks. A missing title fails the test
        // with an AssertionError.
        for (TaskListResult task : new TaskBll(caller).taskList("", "", "", "", "", "", ""))
            if (task.tasktitle.equals(title))
                return task;
        throw new AssertionError(title + " is not in the local DB");
    }

    /** The user's tasks at the server by title, from its tasklist answer (through WebInterface). */
    private Map<String, JSONObject> serverTasks() throws Exception {
        Map<String, String> params = new HashMap<>();
        // The server lists tasks for the user id stored in preferences when the user signed up.
        params.put("user_id", Pref.getStringValue(caller, "User_Id", ""));
        JSONObject[] answer = new JSONObject[1];
        new WebInterface(caller).MakePostRequest("tasklist", params, new DataResponseListener() {
            @Override
            public void onResponse(JSONObject jsonDoc) {
                answer[0] = jsonDoc;
            }

            @Override
            public void onFailure(VolleyError error) {
                // A failed request fails the test from inside the callback.
                throw new AssertionError(error);
            }
        });
        // The answer arrives asynchronously, so the test waits until the callback stores it.
        waitFor(() -> answer[0] != null);
        Map<String, JSONObject> tasks = new LinkedHashMap<>();
        JSONArray result = answer[0].getJSONArray("result");
        for (int i = 0; i < result.length(); i++)
            tasks.put(result.getJSONObject(i).getString("tasktitle"), result.getJSONObject(i));
        return tasks;
    }
}
