package com.melvavia;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import com.melvavia.Model.GetUserInfoResult;
import com.melvavia.Model.GoalListResult;
import com.melvavia.Model.TaskListResult;
import com.melvavia.api.AddGoalAPI;
import com.melvavia.api.AddTaskAPI;
import com.melvavia.api.SignupAPI;
import com.melvavia.api.UpdateTaskAPI;
import com.melvavia.bll.GoalBll;
import com.melvavia.bll.TaskBll;
import com.melvavia.data.Constant;
import com.melvavia.data.Utils;
import com.melvavia.volley.ResponseListener;

import server.WebServiceStub;

/**
 * What the tests share: the web service replacement on loopback, the device's media and calendar
 * providers (stand-ins) and waiting for the server's answers.
 */
public abstract class AppTest {

    @BeforeClass
    public static void startServer() {
        WebServiceStub.start();
    }

    @Before
    public void deviceProviders() {
        Robolectric.setupContentProvider(device.MediaProviderStub.class, "media");
        Robolectric.setupContentProvider(device.CalendarProviderStub.class, "com.android.calendar");
    }

    /**
     * Puts a JPEG file in the gallery and picks it through the screen's picture dialog, as a user
     * would. Returns the file's path.
     */
    public static String pickFromGallery(Activity screen, int pictureViewId, String fileName) throws IOException {
        File file = new File(screen.getFilesDir(), fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, file.getPath());
        Uri picture = screen.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);

        Shadows.shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.findViewById(pictureViewId).performClick();
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = Shadows.shadowOf(screen.getApplication()).getNextStartedActivity();
        if (!Intent.ACTION_PICK.equals(pick.getAction()))
            throw new AssertionError("no gallery pick: " + pick);
        Shadows.shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        return file.getPath();
    }

    /** Runs the main looper until the condition holds (answers arrive from Volley's threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static final AtomicInteger accounts = new AtomicInteger();

    /**
     * Makes a new account at the server through the app's SignupAPI, which stores it as the
     * logged-in user (User_Id and the local user row). Returns its email; the password is "secret1".
     */
    public static String signUp(Activity caller) {
        GetUserInfoResult user = new GetUserInfoResult();
        user.Firstname = "Ann";
        user.lastName = "Lee";
        user.emailId = "user" + System.nanoTime() + "." + accounts.incrementAndGet() + "@example.com";
        user.password = "secret1";
        user.profilePic = "";
        if (call(l -> new SignupAPI(caller, l).execute(user)) != Constant.API_RESULT.SUCCESS)
            throw new AssertionError("sign-up failed");
        return user.emailId;
    }

    /** Adds a goal through the app's AddGoalAPI and returns it as the goal list has it. due: yyyy-MM-dd. */
    public static GoalListResult addGoal(Activity caller, String title, String due) {
        GoalListResult goal = new GoalListResult();
        goal.goaltitle = title;
        goal.goalDescription = title + " it";
        goal.duedate = due;
        goal.goalcompletiontype = "0";
        call(l -> new AddGoalAPI(caller, l).execute(goal));
        for (GoalListResult stored : new GoalBll(caller).goalList("", "", ""))
            if (stored.goaltitle.equals(title))
                return stored;
        throw new AssertionError("goal " + title + " not stored");
    }

    /**
     * Adds a task under the goal through the app's AddTaskAPI, as AddTaskActivity fills it (start and
     * due "yyyy-MM-dd HH:mm"); returns the api's answer.
     */
    public static Constant.API_RESULT addTask(Activity caller, GoalListResult goal, String title, String start, String due, String priority, String impact) {
        TaskListResult task = new TaskListResult();
        task.goalid = goal.goalId;
        task.tempGoalId = goal.tempId;
        task.tasktitle = title;
        task.taskDescription = title + " it";
        task.start_date = start;
        task.duedate = due;
        task.type = "0";
        task.prority = priority;
        task.impact = impact;
        return call(l -> new AddTaskAPI(caller, l).execute(task));
    }

    /** Marks the task completed on the day (yyyy-MM-dd) through UpdateTaskAPI, as UpdateTaskActivity fills it. */
    public static void complete(Activity caller, String title, String day) {
        for (TaskListResult task : new TaskBll(caller).taskList("", "", "", "", "", "", ""))
            if (task.tasktitle.equals(title)) {
                task.start_date = Utils.convertDateStringToString(task.start_date, "MM-dd-yyyy kk:mm:ss", "yyyy-MM-dd kk:mm:ss");
                task.duedate = Utils.convertDateStringToString(task.duedate, "MM-dd-yyyy kk:mm:ss", "yyyy-MM-dd kk:mm:ss");
                task.completiondate = day;
                task.status = "1";
                if (call(l -> new UpdateTaskAPI(caller, l).execute(task)) != Constant.API_RESULT.SUCCESS)
                    throw new AssertionError(title + " not completed");
                return;
            }
        throw new AssertionError(title + " is not in the local DB");
    }

    /** Starts the api call with a listener and waits for its result. */
    public static Constant.API_RESULT call(Consumer<ResponseListener> request) {
        Constant.API_RESULT[] result = new Constant.API_RESULT[1];
        request.accept((tag, r, obj) -> result[0] = r);
        waitFor(() -> result[0] != null);
        return result[0];
    }

    public static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Waits for the next screen the app starts and opens it. */
    public static Activity nextScreen() {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        try {
            Class<? extends Activity> type = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, next[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts and hints a screen shows, one visible view a line. */
    public static String screenText(View view) {
        StringBuilder text = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE)
            return "";
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence shown = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (shown != null && shown.length() > 0)
                text.append(view.getClass().getSimpleName()).append(": ").append(shown).append('\n');
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                text.append(screenText(((ViewGroup) view).getChildAt(i)));
        return text.toString();
    }
}
