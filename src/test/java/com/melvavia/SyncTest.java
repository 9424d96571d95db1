/*
 * Robolectric tests that drive the app's screens while the shadow ConnectivityManager reports no
 * network, or while every HTTP request is routed through a dead or fake proxy, and then check the
 * local SQLite rows and what the server holds afterwards. Each test starts from a freshly
 * signed-up user and a plain host Activity, and the default ProxySelector is put back after each
 * test. Rows written offline keep a non-zero OP_status until a sync clears it. The tests trigger
 * that sync through the connectivity broadcast, through MainActivity, or by running SyncAPI
 * directly against a local HttpServer.
 */
package com.melvavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.melvavia.Model.GoalListResult;
import com.melvavia.activities.AddGoalActivity;
import com.melvavia.activities.AddTaskActivity;
import com.melvavia.activities.ChangePasswordActivity;
import com.melvavia.activities.GoalActivity;
import com.melvavia.activities.MainActivity;
import com.melvavia.activities.ProfileActivity;
import com.melvavia.activities.TaskActivity;
import com.melvavia.api.GetGoalDataAPI;
import com.melvavia.api.GetTaskDataAPI;
import com.melvavia.api.LoginAPI;
import com.melvavia.api.SyncAPI;
import com.melvavia.api.TimeLineAPI;
import com.melvavia.data.Constant;
import com.melvavia.data.DBHelper;
import com.melvavia.data.Pref;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

/**
 * Offline work on the local DB, its sync when connectivity returns, and the sync of pictures.
 * "Unreachable" sends every request through a proxy that nobody answers.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest extends AppTest {
    /**
     * Captured once when the class loads, so direct() can restore it whatever a test has set.
     */
    private static final ProxySelector DIRECT = ProxySelector.getDefault();
    /**
     * Used by via() so that requests fail while the connectivity manager still reports a network,
     * which exercises the app's fallback after a failed call rather than its offline check.
     */
    private static final InetSocketAddress UNREACHABLE = new InetSocketAddress("127.0.0.1", 1);
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The network info that is active at setup, kept so network(true) can bring it back after
     * network(false) has replaced it with null.
     */
    private NetworkInfo connected;
    private Activity host;
    private String email;

    @Before
    public void newUser() {
        // Read before any test switches the network off, so it holds a live network.
        connected = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // The email returned by signUp is later compared with the profile screen and used to log
        // in again.
        email = signUp(host);
    }

    @After
    public void direct() {
        // Runs even when a test fails, so a proxy selector set by one test never reaches the next.
        ProxySelector.setDefault(DIRECT);
    }

    @Test
    public void offlineWorkIsLocalAndPending() {
        // The expected OP_status codes are 1 for rows added offline, 2 for rows edited offline and
        // 3 for rows deleted offline.
        workOffline();
        assertEquals("1", op("pivi_goal", "Trip"));
        assertEquals("2", op("pivi_goal", "Home"));
        assertEquals("3", op("pivi_goal", "Old"));
        assertEquals("1", op("pivi_task", "Pack"));
        assertEquals("2", op("pivi_task", "Paint"));
        assertEquals("3", op("pivi_task", "Sand"));
        // Spare was added and then deleted while offline, so no row is left at all rather than one
        // marked for deletion.
        assertNull(op("pivi_task", "Spare"));
        // The offline first-name and password changes are stored locally, and the user row is
        // marked edited.
        assertEquals("Anna|secret2|2", db("SELECT first_name || '|' || password || '|' || OP_status FROM pivi_users"));
        // Offline work also queues notification rows with OP_status 1.
        assertTrue(Integer.parseInt(db("SELECT count(*) FROM pivi_notification WHERE OP_status=1")) > 0);

        // The lists show added and edited rows but hide Old and Sand, even though those rows still
        // exist locally with status 3.
        String goals = screenText(screen(GoalActivity.class).getWindow().getDecorView());
        assertTrue(goals, goals.contains("Trip") && goals.contains("Home") && !goals.contains("Old"));
        String tasks = screenText(tasks().getWindow().getDecorView());
        assertTrue(tasks, tasks.contains("Pack") && tasks.contains("Paint") && !tasks.contains("Sand"));
    }

    @Test
    public void connectivityReturnSendsPendingWorkToServer() {
        workOffline();
        network(true);
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // Checks that a NetworkChangeReceiver is registered for the connectivity action before the
        // test relies on the broadcast to start the sync.
        assertTrue(shadowOf(app).getReceiversForIntent(change).stream().anyMatch(r -> r instanceof NetworkChangeReceiver));
        app.sendBroadcast(change);
        // Sync is done once every goal, task and user row is back to status 0 and the notification
        // queue is empty.
        waitFor(() -> db("SELECT (SELECT count(*) FROM pivi_goal WHERE OP_status!=0) + (SELECT count(*) FROM pivi_task WHERE OP_status!=0)"
                + " + (SELECT count(*) FROM pivi_users WHERE OP_status!=0) + (SELECT count(*) FROM pivi_notification)").equals("0"));
        // Trip now has a goal_id from the server, and its offline task Pack carries the same
        // goal_id and has its own non-empty task_id.
        String tripId = db("SELECT goal_id FROM pivi_goal WHERE title=?", "Trip");
        assertFalse(tripId.isEmpty());
        assertEquals(tripId, db("SELECT goal_id FROM pivi_task WHERE title=? AND task_id!=?", "Pack", ""));
        // Rows marked for deletion are removed locally once the server has accepted the delete.
        assertNull(op("pivi_goal", "Old"));
        assertNull(op("pivi_task", "Sand"));

        // what the server now holds, loaded as at log-in
        call(l -> new GetGoalDataAPI(host, l).execute("", "", "", false));
        call(l -> new GetTaskDataAPI(host, l).execute("", "", "", "", "", "", "", "", false));
        // Only Home and Trip remain on the server, and Home has the description that was edited
        // offline, so the edit and the delete both reached the server.
        assertEquals("Home:changed offline,Trip:d", db("SELECT group_concat(title || ':' || description) FROM (SELECT * FROM pivi_goal ORDER BY title)"));
        // Tasks are joined to their goals through tempGoal_id, which shows that each task is
        // linked to the right goal after the reload.
        assertEquals("Pack:Trip,Paint:Home", db("SELECT group_concat(t.title || ':' || g.title) FROM (SELECT * FROM pivi_task ORDER BY title) t JOIN pivi_goal g ON g.id=t.tempGoal_id"));
        // Logging in with the new password proves the offline password change was sent.
        assertEquals(Constant.API_RESULT.SUCCESS, call(l -> new LoginAPI(host, l).execute(email, "secret2")));
        // The user name stored at log-in carries the first name that was changed offline.
        assertEquals("Anna Lee", Pref.getStringValue(app, "Pref_User_Name", ""));
        // A one-element array lets the lambda hand the API object out, so its objList can be read
        // after the call.
        TimeLineAPI[] timeline = new TimeLineAPI[1];
        call(l -> (timeline[0] = new TimeLineAPI(host, l)).execute());
        // The server's timeline holds an entry for the task that was added offline.
        assertTrue(timeline[0].objList.stream().anyMatch(n -> n.message.contains("add task")));
    }

    @Test
    public void pendingPicturesAreUploadedWhenMainScreenOpensOnline() throws IOException {
        // While offline, the goal keeps the local file path of its picture and stays pending with
        // status 1.
        network(false);
        Activity add = screen(AddGoalActivity.class);
        // pickFromGallery returns the path that the goal row is expected to store.
        String file = pickFromGallery(add, R.id.ivgoal, "pick.jpg");
        fillGoal(add, "Trip");
        waitFor(add::isFinishing);
        assertEquals(file, db("SELECT image FROM pivi_goal WHERE OP_status=1"));

        network(true);
        // The network is reported as up but every request fails, so saving the profile falls back
        // to the local DB and keeps the picture path with OP_status 2.
        ProxySelector.setDefault(via(UNREACHABLE));
        Activity profile = screen(ProfileActivity.class);
        // The profile fields load asynchronously, and editing before they arrive would save stale
        // data.
        waitFor(() -> text(profile, R.id.etEmail).equals(email));
        pickFromGallery(profile, R.id.ivProfilePic, "pick.jpg");
        profile.findViewById(R.id.btnSaveProfile).performClick();
        waitFor(profile::isFinishing);
        assertEquals(file, db("SELECT profilePic FROM pivi_users WHERE OP_status=2"));

        // With direct connections restored, opening MainActivity online uploads the pending
        // pictures.
        ProxySelector.setDefault(DIRECT);
        Robolectric.buildActivity(MainActivity.class).setup();
        // An upload replaces the stored path with a bare file name, so the wait ends once no image
        // value contains a slash.
        waitFor(() -> !db("SELECT image FROM pivi_goal").contains("/"));
        String names = db("SELECT image || ',' || profilePic FROM pivi_goal, pivi_users");
        // Both the goal picture and the profile picture end up named as digits followed by
        // _pick.jpg.
        assertTrue(names, names.matches("\\d+_pick\\.jpg,\\d+_pick\\.jpg"));
    }

    @Test
    public void unreachableServerFallsBackToLocalDb() {
        // Connectivity still reports a network here, so the add is attempted over HTTP, fails, and
        // is kept locally with an empty goal_id and status 1.
        ProxySelector.setDefault(via(UNREACHABLE));
        Activity add = screen(AddGoalActivity.class);
        fillGoal(add, "Trip");
        waitFor(add::isFinishing);
        assertEquals("|1", db("SELECT goal_id || '|' || OP_status FROM pivi_goal WHERE title=?", "Trip"));
        GoalActivity goals = screen(GoalActivity.class);
        // The goal list reads the local DB and still shows the goal that was kept locally.
        waitFor(() -> screenText(goals.getWindow().getDecorView()).contains("Trip"));
    }

    @Test
    public void syncResultWithoutIndexIsSkipped() throws IOException {
        // Both goals are added offline, so both are pending when the sync runs.
        network(false);
        addGoal("Trip");
        addGoal("Camp");
        network(true);
        // a reply the web service replacement never gives: its first result has no index
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] reply = ("{\"success\":1,\"message\":\"Sync completed.\",\"result\":[{\"type\":1,\"action\":1,\"id\":\"77\"},"
                    + "{\"type\":1,\"action\":1,\"index\":2,\"id\":\"78\"}]}").getBytes();
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        // The server is set as the HTTP proxy for every request, so it receives the sync request
        // and answers it with the fixed reply.
        ProxySelector.setDefault(via(server.getAddress()));
        try {
            // SyncAPI still reports SUCCESS even though one result is unusable.
            assertEquals(Constant.API_RESULT.SUCCESS, call(l -> new SyncAPI(host, l).execute()));
        } finally {
            // Stopped in finally so the port is released even when the assertion fails.
            server.stop(0);
        }
        // Trip, whose result had no index, stays pending with no server id.
        assertEquals("|1", db("SELECT goal_id || '|' || OP_status FROM pivi_goal WHERE title=?", "Trip"));
        // The result with index 2 is applied to Camp, the second pending goal, which takes id 78
        // and status 0.
        assertEquals("78|0", db("SELECT goal_id || '|' || OP_status FROM pivi_goal WHERE title=?", "Camp"));
    }

    /**
     * Online: goals Home and Old, tasks Paint and Sand under Home. Offline: goal Trip and its task
     * Pack added, Home and Paint edited, Old and Sand deleted, Spare added under Home and deleted,
     * first name and password changed.
     */
    private void workOffline() {
        // These rows are created online first, so the later edits and deletes act on rows the
        // server already knows.
        addGoal("Home");
        addGoal("Old");
        addTask("Paint", "Home");
        addTask("Sand", "Home");
        network(false);
        addGoal("Trip");
        addTask("Pack", "Trip");
        // Spare is added offline so that deleting it offline shows that an unsynced row is dropped
        // rather than marked.
        addTask("Spare", "Home");

        Activity goals = screen(GoalActivity.class);
        edit(goals, R.id.goal_listview, "Home");
        // The delete icon opens a confirmation dialog, and confirm() accepts it.
        rowClick(goals, R.id.goal_listview, "Old", R.id.img_delete);
        confirm();
        Activity tasks = tasks();
        edit(tasks, R.id.task_listview, "Paint");
        rowClick(tasks, R.id.task_listview, "Sand", R.id.img_delete);
        confirm();
        rowClick(tasks, R.id.task_listview, "Spare", R.id.img_delete);
        confirm();

        Activity profile = screen(ProfileActivity.class);
        type(profile, R.id.etFirstName, "Anna");
        // Saving the profile closes the screen once it is done, so waiting for it to finish orders
        // the next step after the save.
        profile.findViewById(R.id.btnSaveProfile).performClick();
        waitFor(profile::isFinishing);
        Activity password = screen(ChangePasswordActivity.class);
        type(password, R.id.etCurrentPwd, "secret1");
        type(password, R.id.etNewPwd, "secret2");
        type(password, R.id.etConfirmPwd, "secret2");
        password.findViewById(R.id.btnChangePassword).performClick();
        // The password screen is waited on in the same way before the method returns.
        waitFor(password::isFinishing);
    }

    private void addGoal(String title) {
        Activity add = screen(AddGoalActivity.class);
        fillGoal(add, title);
        // The form finishes only after its save has completed.
        waitFor(add::isFinishing);
    }

    private static void fillGoal(Activity add, String title) {
        type(add, R.id.etTitle, title);
        type(add, R.id.etDescription, "d");
        type(add, R.id.etDuedate, "2031-01-20");
        // Submitting triggers the save, and callers must wait for the form to finish afterwards.
        add.findViewById(R.id.btnSubmit).performClick();
    }

    private void addTask(String title, String goal) {
        Activity add = screen(AddTaskActivity.class);
        Spinner goals = add.findViewById(R.id.spGoal);
        // The goal spinner gets its adapter only once the goals have loaded. The loop then selects
        // the goal whose title matches, and with duplicate titles the last match wins.
        waitFor(() -> goals.getAdapter() != null);
        for (int i = 0; i < goals.getCount(); i++)
            if (((GoalListResult) goals.getItemAtPosition(i)).goaltitle.equals(goal))
                goals.setSelection(i);
        type(add, R.id.etTitle, title);
        type(add, R.id.etDescription, "d");
        type(add, R.id.etDuedate, "2031-01-10");
        type(add, R.id.etStartTime, "10:00 AM");
        ((Spinner) add.findViewById(R.id.spPriority)).setSelection(2);
        ((Spinner) add.findViewById(R.id.spImpact)).setSelection(2);
        add.findViewById(R.id.btnSubmit).performClick();
        // Returns only after the add has completed.
        waitFor(add::isFinishing);
    }

    /** Opens the row's edit screen and saves it with a new description. */
    private static void edit(Activity list, int listId, String title) {
        rowClick(list, listId, title, R.id.img_edit);
        Activity edit = nextScreen();
        // A task's edit screen has a goal spinner that loads asynchronously, while a goal's edit
        // screen has none. The null check lets the same helper serve both.
        waitFor(() -> (edit.findViewById(R.id.spGoal) == null || ((Spinner) edit.findViewById(R.id.spGoal)).getAdapter() != null));
        type(edit, R.id.etDescription, "changed offline");
        edit.findViewById(R.id.btnSubmit).performClick();
        // The edit is saved before the caller continues.
        waitFor(edit::isFinishing);
    }

    private static void rowClick(Activity activity, int listId, String title, int button) {
        ListView list = activity.findViewById(listId);
        waitFor(() -> list.getAdapter() != null);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A fresh row is built with no recycled view, and clicking its button fires the
            // listener the adapter attached.
            View row = list.getAdapter().getView(i, null, list);
            // The row text is matched with contains, so the first row whose text includes the
            // title is clicked.
            if (screenText(row).contains(title)) {
                row.findViewById(button).performClick();
                return;
            }
        }
        // Fails the test when no row contains the title.
        fail(title + " is not listed");
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    /** Opens the list of all the user's tasks, unfiltered. */
    private TaskActivity tasks() {
        Intent intent = new Intent(app, TaskActivity.class).putExtra("TYPE", "").putExtra("Zone", "").putExtra("Status", "");
        // Empty TYPE, Zone and Status extras leave the list unfiltered.
        return Robolectric.buildActivity(TaskActivity.class, intent).setup().get();
    }

    private static <T extends Activity> T screen(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    private void network(boolean on) {
        // A null active network is how the app is made to see itself as offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(on ? connected : null);
    }

    private static ProxySelector via(InetSocketAddress proxy) {
        return new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Every URI goes through the given HTTP proxy, with no direct connection offered
                // as a fallback.
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, proxy));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        };
    }

    /** The OP_status of the row with that title, or null when there is none. */
    private String op(String table, String title) {
        // Only the title is bound as a parameter, and the table name is put into the SQL text.
        return db("SELECT OP_status FROM " + table + " WHERE title=?", title);
    }

    /**
     * Opens a new DBHelper for each query and closes it afterwards. Returns the first column of
     * the first row as a string, so counts come back as text such as "0", and returns null when
     * the query yields no row.
     */
    private String db(String sql, String... args) {
        DBHelper helper = new DBHelper(app);
        try (Cursor cursor = helper.query(sql, args)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            helper.close();
        }
    }
}
