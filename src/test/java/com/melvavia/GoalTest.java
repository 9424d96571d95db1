/*
 * Robolectric tests that drive the goal list screen, its filter and sort controls, and the add and
 * update screens through view clicks. They check the list rows, what GoalBll and TaskBll read from
 * the local store, what the web service holds, and what export writes. Goals are seeded or edited
 * at the web service by form POSTs, tied to the userId that the @Before stores after a fresh
 * signup. Each screen call runs behind a progress dialog, so after a click a test idles the main
 * looper and waits for the latest dialog to close. openGoals waits twice, once for each of its two
 * loads.
 */
package com.melvavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.melvavia.Model.GoalListResult;
import com.melvavia.Model.TaskListResult;
import com.melvavia.activities.GoalActivity;
import com.melvavia.api.GetGoalDataAPI;
import com.melvavia.bll.GoalBll;
import com.melvavia.bll.TaskBll;
import com.melvavia.data.Constant;
import com.melvavia.data.Pref;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;

/** Goal tests: list, filter, sort, add, update, delete, export (GoalActivity and its screens). */
@RunWith(RobolectricTestRunner.class)
public class GoalTest extends AppTest {

    /**
     * Application context shared by the preference read and the GoalBll and TaskBll queries, which
     * read the local store without going through any screen.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Id of the user signed up for the current test, read back from the "User_Id" preference;
     * serverGoal and the update_goal post send it so the seeded goals belong to that user.
     */
    private String userId;

    /**
     * Runs before each test. A bare Activity serves only as the caller for signUp, and the
     * preference is read with an empty default, so a signup that stored nothing leaves userId
     * empty.
     */
    @Before
    public void newUser() {
        signUp(Robolectric.buildActivity(Activity.class).setup().get());
        userId = Pref.getStringValue(app, "User_Id", "");
    }

    /**
     * Two goals seeded out of date order come back ascending by due date, with yyyy-MM-dd shown as
     * MM-dd-yyyy and a task count of 0, e.g. 2030-04-15 shows as 04-15-2030 ahead of 09-01-2030.
     * Each sort click reverses the order, so two clicks restore it.
     */
    @Test
    public void listShowsServerGoalsByDueDateAndSortFlips() throws Exception {
        serverGoal("Write book", "2030-09-01", "0");
        serverGoal("Run marathon", "2030-04-15", "0");
        GoalActivity goals = openGoals().get();

        assertEquals(Arrays.asList("Run marathon 04-15-2030 0", "Write book 09-01-2030 0"), rows(goals));
        assertEquals("Total results: 2", text(goals, R.id.txtSearchCountMessage));
        assertEquals(2, new GoalBll(app).goalList("0", "", "").size());

        goals.findViewById(R.id.ivSorting).performClick();
        assertEquals(Arrays.asList("Write book 09-01-2030 0", "Run marathon 04-15-2030 0"), rows(goals));
        goals.findViewById(R.id.ivSorting).performClick();
        assertEquals(Arrays.asList("Run marathon 04-15-2030 0", "Write book 09-01-2030 0"), rows(goals));
    }

    /**
     * With no goals the error panel replaces the count line, and export stops at a toast instead
     * of writing a file.
     */
    @Test
    public void emptyListShowsMessageAndExportSaysNoTask() {
        GoalActivity goals = openGoals().get();

        assertEquals(View.VISIBLE, goals.findViewById(R.id.rl_error_msg).getVisibility());
        assertEquals("No records found.", text(goals, R.id.tv_error_msg));
        assertEquals(View.GONE, goals.findViewById(R.id.txtSearchCountMessage).getVisibility());

        goals.findViewById(R.id.fab_export).performClick();
        assertEquals("No Task Found", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A spinner at position 0 is refused with the selectSpinner toast and the dialog stays open.
     * Position 2 reloads with only the goal seeded with status "1"; its row still ends in 0
     * because that column is the task count, not the status.
     */
    @Test
    public void filterReloadsWithTheChoiceAndNeedsOne() throws Exception {
        serverGoal("Run marathon", "2030-04-15", "0");
        serverGoal("Write book", "2030-09-01", "1");
        GoalActivity goals = openGoals().get();
        assertEquals(Arrays.asList("Run marathon 04-15-2030 0"), rows(goals)); // first load: incomplete goals

        Dialog filter = openFilter(goals);
        Spinner status = filter.findViewById(R.id.spStatus);
        status.setSelection(0);
        filter.findViewById(R.id.llApply).performClick();
        assertEquals(goals.getString(R.string.selectSpinner), ShadowToast.getTextOfLatestToast());
        assertTrue(filter.isShowing());

        status.setSelection(2); // Complete
        filter.findViewById(R.id.llApply).performClick();
        answered();
        assertFalse(filter.isShowing());
        assertEquals(Arrays.asList("Write book 09-01-2030 0"), rows(goals));
        assertEquals("Total results: 1", text(goals, R.id.txtSearchCountMessage));

        // The returned dialog is not kept: the steps below reuse the first dialog's spinner and
        // due date field, so they only take effect if the same dialog instance is shown again.
        openFilter(goals);
        status.setSelection(3); // All
        ((TextView) filter.findViewById(R.id.tvDueDate)).setText("2030-04-15");
        // With All chosen, the due date alone narrows the list to the goal due on 2030-04-15.
        filter.findViewById(R.id.llApply).performClick();
        answered();
        assertEquals(Arrays.asList("Run marathon 04-15-2030 0"), rows(goals));
    }

    /**
     * Walks the form's checks in order, title first and then description, each flagged through
     * setError on its own field before anything is saved.
     */
    @Test
    public void addNeedsTitleAndDescriptionThenUploadsPictureAndListsGoal() throws Exception {
        ActivityController<GoalActivity> list = openGoals();
        list.get().findViewById(R.id.fab_add).performClick();
        Activity add = nextScreen();
        EditText title = add.findViewById(R.id.etTitle), description = add.findViewById(R.id.etDescription);

        add.findViewById(R.id.btnSubmit).performClick();
        assertEquals(add.getString(R.string.vTilte), String.valueOf(title.getError()));
        title.setText("Read 12 books");
        add.findViewById(R.id.btnSubmit).performClick();
        assertEquals(add.getString(R.string.vDescription), String.valueOf(description.getError()));

        description.setText("One a month");
        ((EditText) add.findViewById(R.id.etHowMeasured)).setText("Books finished");
        add.findViewById(R.id.etDuedate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, so 5 is June and the field reads 2030-06-20 once
        // the click's posted work has run in the idle.
        picker.updateDate(2030, 5, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2030-06-20", text(add, R.id.etDuedate));

        // pickFromGallery, inherited from AppTest, hands the screen an image named pic.jpg to use
        // as the goal picture.
        pickFromGallery(add, R.id.ivgoal, "pic.jpg");
        add.findViewById(R.id.btnSubmit).performClick();
        // Submitting saves in the background, so the test waits for the screen to finish before it
        // reads the result code.
        waitFor(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        GoalListResult saved = new GoalBll(app).goalList("", "", "").get(0);
        assertEquals("0", saved.goalcompletiontype);
        // The stored picture name keeps pic.jpg behind a prefix and underscore, and it has no
        // directory part.
        assertTrue(saved.goal_image, saved.goal_image.endsWith("_pic.jpg") && !saved.goal_image.contains("/"));
        // Pausing and resuming triggers a reload of the list, and answered waits for that load to
        // finish.
        list.pause().resume();
        answered();
        assertEquals(Arrays.asList("Read 12 books 06-20-2030 0"), rows(list.get()));
    }

    @Test
    public void updateOpensFilledAndSavesToListAndServer() throws Exception {
        serverGoal("Run marathon", "2030-04-15", "0");
        serverGoal("Write book", "2030-09-01", "0");
        ActivityController<GoalActivity> list = openGoals();
        row(list.get(), 0).findViewById(R.id.img_edit).performClick();
        Activity update = nextScreen();

        assertEquals("Update Goal|Run marathon|Run marathon notes|By the clock|2030-04-15|false", text(update, R.id.tvHeader) + "|"
                + text(update, R.id.etTitle) + "|" + text(update, R.id.etDescription) + "|" + text(update, R.id.etHowMeasured)
                + "|" + text(update, R.id.etDuedate) + "|" + ((CheckBox) update.findViewById(R.id.chCompletion)).isChecked());
        ((EditText) update.findViewById(R.id.etTitle)).setText("Run a marathon");
        ((EditText) update.findViewById(R.id.etDescription)).setText("Under four hours");
        ((TextView) update.findViewById(R.id.etDuedate)).setText("2030-12-01"); // as the date picker writes it
        update.findViewById(R.id.btnSubmit).performClick();
        waitFor(update::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(update).getResultCode());

        list.pause().resume();
        answered();
        // After the save the edited row moves behind Write book, because its new due date,
        // 12-01-2030, is later than 09-01-2030.
        assertEquals(Arrays.asList("Write book 09-01-2030 0", "Run a marathon 12-01-2030 0"), rows(list.get()));
        // serverGoals sorts by title, so index 0 is "Run a marathon"; the server reports the due
        // date in MM-dd-yyyy form.
        GoalListResult atServer = serverGoals(list.get()).get(0);
        assertEquals("Run a marathon|Under four hours|12-01-2030",
                atServer.goaltitle + "|" + atServer.goalDescription + "|" + atServer.duedate);
    }

    @Test
    public void deleteAsksThenRemovesGoalTasksAndRowAndCancelKeepsThem() throws Exception {
        String marathon = serverGoal("Run marathon", "2030-04-15", "0");
        serverGoal("Write book", "2030-09-01", "0");
        ActivityController<GoalActivity> list = openGoals();
        GoalActivity goals = list.get();
        // The local copy is looked up by its server id so that its tempId, the local key that
        // tasksOf filters tasks by, can be used below.
        GoalListResult goal = new GoalBll(app).goalList("", "", "").stream().filter(g -> g.goalId.equals(marathon)).findFirst().get();
        // One task on the marathon goal raises that row's task count to 1 after the reload.
        assertEquals(Constant.API_RESULT.SUCCESS, addTask(goals, goal, "Buy shoes", "2030-02-01 09:00", "2030-03-01 10:00", "1", "1"));
        list.pause().resume();
        answered();
        assertEquals(Arrays.asList("Run marathon 04-15-2030 1", "Write book 09-01-2030 0"), rows(goals));

        row(goals, 0).findViewById(R.id.img_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Deleting Goal will delete all related Tasks and cannot be undone.",
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        // Cancel only closes the confirmation: both rows and the goal's task are still there
        // afterwards.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(confirm.isShowing());
        assertEquals(2, rows(goals).size());
        assertEquals(1, tasksOf(goal.tempId).size());

        row(goals, 0).findViewById(R.id.img_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming starts the delete in the background. Once answered returns, the row, its
        // local task and the server goal are all gone, and the other goal remains.
        answered();
        assertEquals(Arrays.asList("Write book 09-01-2030 0"), rows(goals));
        assertEquals("Total results: 1", text(goals, R.id.txtSearchCountMessage));
        assertEquals(0, tasksOf(goal.tempId).size());
        List<GoalListResult> atServer = serverGoals(goals);
        assertEquals(1, atServer.size());
        assertEquals("Write book", atServer.get(0).goaltitle);
    }

    @Test
    public void exportWritesLoadedGoalsToXlsAndNotifies() throws Exception {
        serverGoal("Run marathon", "2030-04-15", "0");
        serverGoal("Write book", "2030-09-01", "0");
        GoalActivity goals = openGoals().get();

        // Export covers the goals loaded into the list. Completion is signalled by a single
        // notification with the text "Download complete", which the test polls for.
        goals.findViewById(R.id.fab_export).performClick();
        NotificationManager notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(notes).size() == 1 && "Download complete".equals(
                shadowOf(shadowOf(notes).getAllNotifications().get(0)).getContentText().toString()));

        // The file lands in a PiVI folder under external storage, named Goal plus digits with an
        // .xls ending, and it must be the only file there.
        File[] files = new File(Environment.getExternalStorageDirectory(), "PiVI").listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName(), files[0].getName().matches("Goal\\d+\\.xls"));
        Sheet sheet = Workbook.getWorkbook(files[0]).getSheet(0);
        List<String> lines = new ArrayList<>();
        // One line per sheet row: title, due date, then the task count trimmed of surrounding
        // whitespace. Row 0 is the header, and the goals follow in list order.
        for (int r = 0; r < sheet.getRows(); r++)
            lines.add(sheet.getCell(0, r).getContents() + "|" + sheet.getCell(1, r).getContents() + "|" + sheet.getCell(2, r).getContents().trim());
        assertEquals(Arrays.asList("Goals|Due Date|Tasks Count", "Run marathon|04-15-2030|0", "Write book|09-01-2030|0"), lines);
    }

    @Test
    public void goalEditedAtServerShowsOnNextList() throws Exception {
        // The goal is changed at the server after the list is open, so only the reload on resume
        // can bring in the new title and date. The description check shows that this reload also
        // rewrote the local copy.
        String id = serverGoal("Run marathon", "2030-04-15", "0");
        ActivityController<GoalActivity> list = openGoals();
        server("update_goal", "goal_id", id, "user_id", userId, "goaltitle", "Run half marathon", "goalDescription", "Two hours",
                "duedate", "2030-05-01", "CompleteStatus", "0", "measured", "By the clock");

        list.pause().resume();
        answered();
        assertEquals(Arrays.asList("Run half marathon 05-01-2030 0"), rows(list.get()));
        assertEquals("Two hours", new GoalBll(app).goalList("", "", "").get(0).goalDescription);
    }

    // ------------------------------------------------------------------ helpers

    /** Opens the goal list and waits for its two loads (onCreate and onResume each load). */
    private static ActivityController<GoalActivity> openGoals() {
        // create() alone runs only onCreate, and its load is awaited before start and resume begin
        // the second one. If both loads were pending at once, answered would watch only the later
        // progress dialog.
        ActivityController<GoalActivity> list = Robolectric.buildActivity(GoalActivity.class).create();
        answered();
        list.start().postCreate(null).resume().visible();
        answered();
        return list;
    }

    /** Waits until the call just started (a dialog button's click runs first) has its answer: its progress dialog closes. */
    private static void answered() {
        // Idling runs the posted work, so the call has started and its progress dialog has been
        // shown before the latest dialog is captured. waitFor, from AppTest, then polls until that
        // dialog closes.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
    }

    private static Dialog openFilter(GoalActivity goals) {
        // The search icon opens the filter dialog, which is returned as the latest dialog shown.
        goals.findViewById(R.id.ivToolSearch).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static View row(GoalActivity goals, int position) {
        ListView list = goals.findViewById(R.id.goal_listview);
        // A fresh row view is built from the adapter with no view to reuse, so it reflects the
        // adapter's current data and carries whatever click listeners getView sets.
        return list.getAdapter().getView(position, null, list);
    }

    /** The list's rows as shown: title, due date, task count. */
    private static List<String> rows(GoalActivity goals) {
        ListView list = goals.findViewById(R.id.goal_listview);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        // The loop ends at once when the list is hidden, so the empty state gives no rows even if
        // the adapter still holds items.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < adapter.getCount(); i++) {
            View row = row(goals, i);
            rows.add(text(row, R.id.txt_Goal) + " " + text(row, R.id.textValue_DueDate) + " " + text(row, R.id.textValue_taskCount));
        }
        return rows;
    }

    private static String text(View view, int id) {
        // Fails with a ClassCastException if the id names a view that is not a TextView.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The server's goals of the user: GetGoalDataAPI without the offline check replaces the synced local rows with them. */
    private static List<GoalListResult> serverGoals(Activity caller) {
        // A one-element array lets the callback lambda store the result. The wait treats any
        // non-null result as finished, whether it is success or not.
        Constant.API_RESULT[] result = new Constant.API_RESULT[1];
        new GetGoalDataAPI(caller, (tag, r, obj) -> result[0] = r).execute("", "", "", false);
        waitFor(() -> result[0] != null);
        List<GoalListResult> goals = new GoalBll(caller).goalList("", "", "");
        // Sorted by title so tests can index the result, e.g. "Run a marathon" comes before "Write
        // book".
        goals.sort((a, b) -> a.goaltitle.compareTo(b.goaltitle));
        return goals;
    }

    private List<TaskListResult> tasksOf(int tempGoalId) {
        // The goal's local temp id becomes the first filter, and the six other filters are left
        // empty.
        return new TaskBll(app).taskList(String.valueOf(tempGoalId), "", "", "", "", "", "");
    }

    /** A goal made at the server by the user's other device; returns its server id. */
    private String serverGoal(String title, String due, String status) throws Exception {
        // Sends the title again as the start of the description, "By the clock" as the measure and
        // an empty completion date. It then reads goal_id from the JSON reply; a reply without
        // that key throws JSONException.
        return server("add_goal", "user_id", userId, "goaltitle", title, "goalDescription", title + " notes", "duedate", due,
                "CompleteStatus", status, "completiondate", "", "measured", "By the clock").getString("goal_id");
    }

    /** A form POST straight to the web service, as another client of it would send. */
    private static JSONObject server(String endpoint, String... keysAndValues) throws Exception {
        StringBuilder form = new StringBuilder();
        // Arguments are read as key, value pairs, and only the values are URL-encoded, so
        // ("goaltitle", "Run marathon") becomes goaltitle=Run+marathon. An odd count fails on the
        // missing last value.
        for (int i = 0; i < keysAndValues.length; i += 2)
            form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        HttpURLConnection http = (HttpURLConnection) new URL(Constant.BASE_URL + endpoint).openConnection();
        // Enabling output makes HttpURLConnection send a POST, with the form as its body.
        http.setDoOutput(true);
        http.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        // The whole reply is read as UTF-8 and parsed as one JSON object; an error status makes
        // getInputStream throw instead.
        try (InputStream in = http.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
