/*
 * Robolectric tests of the dashboard and the two help screens. The dashboard counts stored tasks
 * by zone, lists overdue and this-week tasks and colours each goal's progress bar; the tests also
 * check which screen each dashboard control starts. Goals and tasks are stored through AppTest's
 * addGoal, addTask and complete, with a bare Activity as caller, after a fresh signup before each
 * test. Started screens are read from the shadow's next started intent. List rows are read by
 * building fresh views from their adapters and flattening their text.
 */
package com.melvavia;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melvavia.Model.GoalListResult;
import com.melvavia.Model.TaskListResult;
import com.melvavia.activities.HelpActivity;
import com.melvavia.activities.HelpPager;
import com.melvavia.activities.MainActivity;
import com.melvavia.data.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The main screen (dashboard, the way to every screen) and the two help screens. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTest {

    /**
     * Thirty days ahead as yyyy-MM-dd, fixed once when the class loads. The L keeps the product
     * long, since 30 × 86,400,000 = 2,592,000,000 would overflow an int.
     */
    private static final String IN_30_DAYS = Utils.millisToDate(System.currentTimeMillis() + 30 * 86400000L, "yyyy-MM-dd");

    /**
     * Bare Activity passed as the caller to signUp and to every addGoal, addTask and complete
     * call.
     */
    private Activity caller;

    @Before
    public void newUser() {
        caller = Robolectric.buildActivity(Activity.class).setup().get();
        signUp(caller);
    }

    @Test
    public void dashboardShowsFiguresOfTheStoredTasksAndGoals() {
        GoalListResult launch = addGoal(caller, "Launch", IN_30_DAYS), read = addGoal(caller, "Read", IN_30_DAYS);
        addGoal(caller, "Old", "2020-01-01");
        addTask(caller, launch, "Call", "2020-01-10 10:00", "2020-01-10 10:00", "1", "1"); // overdue, Grow
        String ship = fiveMinutesOn();
        addTask(caller, launch, "Ship", ship, ship, "2", "2"); // later this week, Control
        addTask(caller, read, "Skim", "2020-01-05 10:00", "2020-01-05 10:00", "3", "3");
        complete(caller, "Skim", "2020-01-05"); // done: neither open nor overdue

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Grow: 1 (50%)|Control: 1 (50%)|Watch: 0 (0%)|Reduce: 0 (0%)|Overdue tasks: 1", figures(main));
        assertEquals(asList("Call 01-10-2020 10:00 AM"), rows(main, R.id.lvOverDue));
        // Ship's due time is reformatted from yyyy-MM-dd HH:mm to MM-dd-yyyy hh:mm a, the same way
        // as Call's: 2020-01-10 10:00 becomes 01-10-2020 10:00 AM.
        assertEquals(asList("Ship " + Utils.convertDateStringToString(ship, "yyyy-MM-dd HH:mm", "MM-dd-yyyy hh:mm a")), rows(main, R.id.lvThisWeek));
        // the same 30 days left: all open is yellow, all done green; past due is red
        assertEquals(asList("Launch yellow", "Read green", "Old red"), rows(main, R.id.lvGoalProgress));

        // a goal screen that returns RESULT_OK refreshes the figures
        addTask(caller, launch, "Pay", "2020-01-11 10:00", "2020-01-11 10:00", "1", "1");
        main.findViewById(R.id.btnGoals).performClick();
        // receiveResult hands main a RESULT_OK for the goal screen intent it just started, and
        // that result is what triggers the refresh.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, null);
        // With Pay added, the open tasks are Grow 2 and Control 1. 2 of 3 shows as 66% and 1 of 3
        // as 33%, so the percentage is cut, not rounded; the overdue count rises to 2.
        assertEquals("Grow: 2 (66%)|Control: 1 (33%)|Watch: 0 (0%)|Reduce: 0 (0%)|Overdue tasks: 2", figures(main));
    }

    /** A due time (yyyy-MM-dd HH:mm) five minutes on, today; in a day's last five minutes it waits for the next day, which may start another week. */
    private static String fiveMinutesOn() {
        while (true) {
            long now = System.currentTimeMillis();
            // Adds five minutes and keeps the result only if it still falls on today's date. At
            // 23:57, for example, it gives the next day's 00:02, so the loop sleeps ten seconds
            // and tries again, getting past midnight within about five minutes.
            String due = Utils.millisToDate(now + 5 * 60000L, "yyyy-MM-dd HH:mm");
            if (due.startsWith(Utils.millisToDate(now, "yyyy-MM-dd")))
                return due;
            // An interrupt fails the test with an AssertionError instead of being swallowed.
            try { Thread.sleep(10000); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    @Test
    public void everyButtonOpensItsScreen() {
        addTask(caller, addGoal(caller, "Launch", IN_30_DAYS), "Call", "2020-01-10 10:00", "2020-01-10 10:00", "1", "1"); // overdue
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(rows(main, R.id.lvThisWeek).get(0).startsWith("Sample task: add a task due this week ")); // no task this week
        List<String> opened = new ArrayList<>();
        for (int id : new int[]{R.id.btnGoals, R.id.btnTasks, R.id.tvGrow, R.id.tvControl, R.id.tvWatch, R.id.tvReduce, R.id.tvThisWeek,
                R.id.tvOverDueCount, R.id.btnCalendar, R.id.btnTrends, R.id.btnHelp, R.id.btnProfile, R.id.btnChangePassword})
            opened.add(opens(main, () -> main.findViewById(id).performClick()));
        ListView goals = main.findViewById(R.id.lvGoalProgress);
        opened.add(opens(main, () -> goals.performItemClick(goals.getAdapter().getView(0, null, goals), 0, 0)));
        assertEquals(asList("GoalActivity", "TaskActivity ///false", "TaskActivity /1//false", "TaskActivity /2//false",
                "TaskActivity /3//false", "TaskActivity /4//false", "TaskActivity week///false", "OverDueTaskActivity Call",
                "CalenderActivity", "TrendActivity", "HelpActivity", "ProfileActivity", "ChangePasswordActivity",
                "TaskActivity ///true Launch"), opened);
    }

    @Test
    public void helpPagerFollowsThePageAndCloseOpensMain() {
        HelpPager pager = Robolectric.buildActivity(HelpPager.class).setup().get();
        ViewPager pages = pager.findViewById(R.id.viewpager);
        assertEquals(5, pages.getAdapter().getCount());
        assertEquals(pager.getString(R.string.help_page_text_1) + "|radioButton|second", page(pager));
        pages.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        assertEquals(pager.getString(R.string.help_page_text_3) + "|radioButton3|third", page(pager));
        pages.setCurrentItem(4);
        ShadowLooper.idleMainLooper();
        assertEquals(pager.getString(R.string.help_page_text_5) + "|radioButton5|fifth", page(pager));

        pager.findViewById(R.id.ivClose2).performClick();
        assertEquals(MainActivity.class, nextScreen().getClass());
    }

    @Test
    public void helpLinksOpenTheBrowserAndBackCloses() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        List<String> opened = new ArrayList<>();
        for (int id : new int[]{R.id.btnAskQues, R.id.btnFAQ, R.id.btnContactUs}) {
            help.findViewById(id).performClick();
            Intent next = shadowOf(help).getNextStartedActivity();
            opened.add(next.getAction() + " " + next.getDataString());
        }
        assertEquals(asList(Intent.ACTION_VIEW + " http://helpdesk.example/questions/", Intent.ACTION_VIEW + " http://helpdesk.example/faq/",
                Intent.ACTION_VIEW + " http://helpdesk.example/contact/"), opened);
        help.onBackPressed();
        assertTrue(help.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    private static String figures(Activity main) {
        // The five values are joined with "|" in a fixed order, with no separator before Grow.
        StringBuilder text = new StringBuilder();
        for (int id : new int[]{R.id.tvGrow, R.id.tvControl, R.id.tvWatch, R.id.tvReduce, R.id.tvOverDueCount})
            text.append(id == R.id.tvGrow ? "" : "|").append(((TextView) main.findViewById(id)).getText());
        return text.toString();
    }

    /** The rows a list shows, each as its texts on one line; a goal row adds its bar's colour. */
    private static List<String> rows(Activity screen, int listId) {
        ListView list = screen.findViewById(listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Each line from screenText loses a leading "Word: " label; the (?m) flag makes ^
            // match at every line start. For example, "Due: 01-10-2020" gives "01-10-2020", and
            // the lines are then joined with spaces.
            String text = screenText(row).replaceAll("(?m)^\\w+: ", "").trim().replace('\n', ' ');
            ProgressBar bar = row.findViewById(R.id.progressBar);
            // Only rows that have a progressBar get a colour. A drawable not made from one of the
            // three resources shows as none.
            if (bar != null) {
                int drawable = shadowOf(bar.getProgressDrawable()).getCreatedFromResId();
                text += drawable == R.drawable.progress_red ? " red" : drawable == R.drawable.progress_yellow ? " yellow"
                        : drawable == R.drawable.progress_green ? " green" : " none";
            }
            rows.add(text);
        }
        return rows;
    }

    /** Runs the click and describes the screen it started: class, then TaskActivity's extras or the overdue tasks' titles. */
    private static String opens(Activity main, Runnable click) {
        click.run();
        // Takes the intent the click started. A click that starts nothing leaves next null, and
        // the next line then fails; only the simple class name is kept.
        Intent next = shadowOf(main).getNextStartedActivity();
        String name = next.getComponent().getClassName();
        name = name.substring(name.lastIndexOf('.') + 1);
        // TYPE is checked first, so an intent carrying both extras is described only by its
        // TaskActivity extras.
        if (next.hasExtra("TYPE")) {
            GoalListResult goal = (GoalListResult) next.getSerializableExtra("GOALBEAN");
            name += " " + next.getStringExtra("TYPE") + "/" + next.getStringExtra("Zone") + "/" + next.getStringExtra("Status")
                    + "/" + next.getBooleanExtra("IS_FROM_GOAL", false) + (goal == null ? "" : " " + goal.goaltitle);
        } else if (next.hasExtra("OVER_DUE_TASK")) {
            for (Object task : (ArrayList<?>) next.getSerializableExtra("OVER_DUE_TASK"))
                name += " " + ((TaskListResult) task).tasktitle;
        }
        return name;
    }

    /** The help page shown, the checked indicator and the preview picture. */
    private static String page(HelpPager pager) {
        ViewPager pages = pager.findViewById(R.id.viewpager);
        // The shown page's view comes from the adapter's item at the current index, so this relies
        // on getItem returning the fragment already on screen.
        View shown = ((FragmentPagerAdapter) pages.getAdapter()).getItem(pages.getCurrentItem()).getView();
        RadioGroup radio = pager.findViewById(R.id.radiogroup);
        // The preview's drawable is traced back to the resource it was made from, and both ids are
        // reported by resource entry name.
        int picture = shadowOf(((ImageView) pager.findViewById(R.id.ivImagePrev)).getDrawable()).getCreatedFromResId();
        return ((TextView) shown.findViewById(R.id.tvHelp)).getText() + "|" + pager.getResources().getResourceEntryName(radio.getCheckedRadioButtonId())
                + "|" + pager.getResources().getResourceEntryName(picture);
    }
}
