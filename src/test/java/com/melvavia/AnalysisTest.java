/*
 * Robolectric tests of the analysis screens (the main screen's zone and benefit summary, its
 * Completion and Timeline tabs, and the trend screen with its goal filter). Before each test, a
 * new account is signed up through the app's own APIs against the web service. Each test then
 * seeds goals and tasks, builds the screen, runs the main looper and reads what the views show.
 * Dates are counted back from today through month(back), so expected labels and due texts are
 * built with the same helpers the data uses. The view helpers turn rows and month strips into
 * one-line strings, so a whole list compares in one assertEquals.
 */
package com.melvavia;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import com.melvavia.Model.GoalListResult;
import com.melvavia.activities.MainActivity;
import com.melvavia.activities.TrendActivity;
import com.melvavia.activities.UpdateTaskActivity;
import com.melvavia.bll.CommonBll;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Analysis tests: MyPivi, Pivi by Progress, Completion, Timeline and the trend goal filter. */
@RunWith(RobolectricTestRunner.class)
public class AnalysisTest extends AppTest {

    /**
     * Plain Activity used only as the Context for API calls; it holds the logged-in user that
     * every screen built later reads.
     */
    private Activity caller;

    @Before
    public void newUser() {
        // A fresh account per test means every count below comes only from the tasks that test
        // adds.
        caller = Robolectric.buildActivity(Activity.class).setup().get();
        signUp(caller);
    }

    @Test
    public void myPiviShowsZoneSharesAndTaskGroupsOfAllGoalsAndEditOpensTheTask() {
        addTasks();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Goal: All", text(main, R.id.tvGoalName));
        // Only open tasks are counted: Plan (Grow), Build (Control) and Weed (Reduce), one each of
        // three, so 33%. The completed Test, Dig and Rake add nothing, which leaves Watch at 0.
        assertEquals("1 33%|1 33%|0 0%|1 33%", zones(main));
        assertEquals("Their benefit (1)|Mutual benefit (1)|Your benefit (0)|Low benefit (1)", groups(main));
        // due(1, 15) gives Build's due date with the 10:00 end time that addTasks gave it.
        assertEquals(asList("Build " + due(1, 15)), rows(main, R.id.lvTheir));
        assertEquals(asList("Plan " + due(0, 20)), rows(main, R.id.lvMutual));
        assertEquals(asList(), rows(main, R.id.lvYour));
        assertEquals(asList("Weed " + due(2, 10)), rows(main, R.id.lvLowBenefit));

        // row() inflates the row through the adapter, so the click reaches the adapter's own edit
        // listener.
        row(main, R.id.lvTheir, 0).findViewById(R.id.imgEdit).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        // The edit screen is started for a result, and the request code the main screen uses is
        // pinned here.
        assertEquals(500, edit.requestCode);
        Activity form = Robolectric.buildActivity(UpdateTaskActivity.class, edit.intent).setup().get();
        // The form gets the task from the captured intent; its due field shows the date as
        // yyyy-MM-dd (LocalDate's toString form).
        assertEquals("Build|" + month(1).withDayOfMonth(15), text(form, R.id.etTitle) + "|" + text(form, R.id.etDuedate));
    }

    @Test
    public void piviByProgressCountsCompletedTasksByZoneForFiveMonthsAndListsThem() {
        addTasks();
        TrendActivity trend = Robolectric.buildActivity(TrendActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // One row per month, oldest first, with completed counts in zone order Grow, Control,
        // Watch, Reduce. Test (Watch) lands third in month 4, Dig (Reduce) fourth in month 2, and
        // Rake (Grow) first in month 0.
        assertEquals(asList(label(4) + " 0 0 1 0", label(3) + " 0 0 0 0", label(2) + " 0 0 0 1", label(1) + " 0 0 0 0", label(0) + " 1 0 0 0"),
                children(trend.findViewById(R.id.llProgressMonths)));
        // Test was completed on day 5 of the oldest month
        assertEquals("Completed tasks (3)", text(trend, R.id.tvProgressCompletedTasks));
        // Listed by completion date, oldest first: the opposite order from the Completion tab.
        assertEquals(asList("Test", "Dig", "Rake"), rows(trend, R.id.lvProgressCompletedTasks));
    }

    @Test
    public void completionShowsCompletedAndOpenTasksOfFiveMonthsAndTheirLists() {
        addTasks();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Index 2 is the Completion tab; showTab idles the looper so the tab's content is filled
        // before reading.
        showTab(main, R.id.tab_layout, 2);
        // Each month shows "completed open", counted by the month a task was completed in or is
        // due in. For example, month 2 has Dig completed and Weed open, so "1 1". Month 1 has only
        // the open Build, so "0 1".
        assertEquals(asList(label(4) + " 1 0", label(3) + " 0 0", label(2) + " 1 1", label(1) + " 0 1", label(0) + " 1 1"),
                children(main.findViewById(R.id.llCompletionMonths)));
        assertEquals("Completed tasks (3)", text(main, R.id.tvCompletionCompletedTasks));
        // Newest completion first.
        assertEquals(asList("Rake", "Dig", "Test"), rows(main, R.id.lvCompletionCompletedTasks));
        assertEquals("Open tasks (3)", text(main, R.id.tvCompletionOpenTasks));
        // Open tasks with the latest due date first: Plan (this month), Build (last month), Weed
        // (two months back).
        assertEquals(asList("Plan", "Build", "Weed"), rows(main, R.id.lvCompletionOpenTasks));
    }

    @Test
    public void timelineShowsTheNotificationsTheSyncSent() {
        // Adding the goal and then the task leaves two notifications to send, the goal's first.
        addTask(caller, addGoal(caller, "Launch", "2099-06-30"), "Plan", month(0).withDayOfMonth(20) + " 09:00", month(0).withDayOfMonth(20) + " 10:00", "1", "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the main screen's sync sends the pending notifications and then clears them
        waitFor(() -> new CommonBll(caller).getOfflineNotification(1).isEmpty());
        showTab(main, R.id.tab_layout, 3);
        // The timeline adapter is set only once the server's answer arrives, so the rows are read
        // after that.
        waitFor(() -> ((ListView) main.findViewById(R.id.lvTimeline)).getAdapter() != null);
        // Entries carry the day they were sent, which is today, in the list's month-day-year
        // order.
        String today = LocalDate.now().format(DateTimeFormatter.ofPattern("MM-dd-yyyy"));
        List<String> shown = rows(main, R.id.lvTimeline);
        assertEquals(2, shown.size());
        // Newest first, so the task entry comes before the goal entry; the time is on a 12-hour
        // clock with AM or PM.
        assertTrue(shown.get(0), shown.get(0).matches("add task " + today + " [01]\\d:[0-5]\\d [AP]M"));
        assertTrue(shown.get(1), shown.get(1).matches("add goal " + today + " [01]\\d:[0-5]\\d [AP]M"));
        assertEquals(View.GONE, main.findViewById(R.id.tvTimelineEmpty).getVisibility());
    }

    @Test
    public void trendGoalFilterRestartsTheTrendScreenForTheChosenGoal() {
        addTasks();
        TrendActivity trend = Robolectric.buildActivity(TrendActivity.class).setup().get();
        // Fails with a timeout if the filter dialog never gets its apply button.
        Dialog filter = openFilter(trend);
        Spinner goals = filter.findViewById(R.id.spGoal);
        // The spinner holds the "All" entry first, then the goals in the order they were added.
        assertEquals("All|Launch|Garden", entries(goals));
        // On the trend screen only the goal filter shows; the zone and status pickers are hidden.
        assertEquals(View.GONE, filter.findViewById(R.id.spZone).getVisibility());
        assertEquals(View.GONE, filter.findViewById(R.id.spStatus).getVisibility());

        // Applying finishes this screen and starts a new one, so the returned screen must be used
        // from here on.
        trend = apply(trend, filter, 1);
        assertEquals("Goal: Launch", text(trend, R.id.tvGoalName));
        // Launch has two open tasks, Plan (Grow) and Build (Control), so each is 50%. Test is
        // completed and Weed belongs to Garden, so neither counts.
        assertEquals("1 50%|1 50%|0 0%|0 0%", zones(trend));
        assertEquals("Their benefit (1)|Mutual benefit (1)|Your benefit (0)|Low benefit (0)", groups(trend));
        assertEquals(asList("Build " + due(1, 15)), rows(trend, R.id.lvTheir));

        // GoalSpinnerAdapter's "All" entry brings every goal back
        trend = apply(trend, openFilter(trend), 0);
        // Back to all goals, the numbers match the main screen's three open tasks.
        assertEquals("Goal: All", text(trend, R.id.tvGoalName));
        assertEquals("1 33%|1 33%|0 0%|1 33%", zones(trend));
    }

    @Test
    public void withoutTasksAndGoalsTabsShowZerosAndTheFilterAsksForAGoal() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // With no tasks, every zone reads a zero count and 0%.
        assertEquals("0 0%|0 0%|0 0%|0 0%", zones(main));
        showTab(main, R.id.tab_layout, 3);
        // The empty message shows only after the server has answered with no entries.
        waitFor(() -> main.findViewById(R.id.tvTimelineEmpty).getVisibility() == View.VISIBLE);
        assertEquals("No notifications", text(main, R.id.tvTimelineEmpty));
        assertEquals(View.GONE, main.findViewById(R.id.lvTimeline).getVisibility());

        TrendActivity trend = Robolectric.buildActivity(TrendActivity.class).setup().get();
        trend.findViewById(R.id.ivToolSearch).performClick();
        // With no goals, tapping search shows this toast instead of the filter.
        waitFor(() -> "No goals found. Please add a goal first.".equals(ShadowToast.getTextOfLatestToast()));
        // Whatever dialog is latest has no apply button, so the filter dialog was not opened.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.apply) == null);
    }

    // ---------------------------------------------------------------- data

    /**
     * Goal Launch: Plan (impact/priority 1/1: Grow, mutual) due this month, Build (2/2: Control,
     * their) due last month, Test (1/2: Watch, your) completed on day 5 of the oldest month. Goal
     * Garden: Weed (3/3: Reduce, low) due two months back, Dig (Reduce) completed then, Rake (Grow)
     * completed on day 1 of this month.
     */
    private void addTasks() {
        // Both goals get due dates far ahead, so every task date falls before them.
        GoalListResult launch = addGoal(caller, "Launch", "2099-06-30"), garden = addGoal(caller, "Garden", "2099-12-31");
        // Each task starts at 09:00 and ends at 10:00 on one day; the 10:00 is what due() and the
        // list rows show.
        addTask(caller, launch, "Plan", month(0).withDayOfMonth(20) + " 09:00", month(0).withDayOfMonth(20) + " 10:00", "1", "1");
        addTask(caller, launch, "Build", month(1).withDayOfMonth(15) + " 09:00", month(1).withDayOfMonth(15) + " 10:00", "2", "2");
        addTask(caller, launch, "Test", month(4).withDayOfMonth(3) + " 09:00", month(4).withDayOfMonth(3) + " 10:00", "2", "1");
        addTask(caller, garden, "Weed", month(2).withDayOfMonth(10) + " 09:00", month(2).withDayOfMonth(10) + " 10:00", "3", "3");
        addTask(caller, garden, "Dig", month(2).withDayOfMonth(11) + " 09:00", month(2).withDayOfMonth(11) + " 10:00", "3", "3");
        addTask(caller, garden, "Rake", month(0).withDayOfMonth(1) + " 09:00", month(0).withDayOfMonth(1) + " 10:00", "1", "1");
        // Completions run after all adds because complete() finds the task by title in the local
        // DB. Test is completed two days after its due day, Dig one day after, Rake on its due
        // day.
        complete(caller, "Test", month(4).withDayOfMonth(5).toString());
        complete(caller, "Dig", month(2).withDayOfMonth(12).toString());
        complete(caller, "Rake", month(0).withDayOfMonth(1).toString());
    }

    /** The first day of the month that many months back. */
    private static LocalDate month(int back) {
        // Taking the 1st before stepping back avoids the day clamping minusMonths would do from a
        // 31st. Callers then pick days up to 20, which every month has.
        return LocalDate.now().withDayOfMonth(1).minusMonths(back);
    }

    private static String label(int back) {
        // Three-letter English month name and year, the form the month rows start with.
        return month(back).format(DateTimeFormatter.ofPattern("MMM yyyy", Locale.US));
    }

    /** A task's due time as AdvanceAdapter shows it. */
    private static String due(int back, int day) {
        // Month-day-year with the fixed end time, as the rows print it, e.g. "Build " followed by
        // this text.
        return month(back).withDayOfMonth(day).format(DateTimeFormatter.ofPattern("MM-dd-yyyy", Locale.US)) + " 10:00 AM";
    }

    // ---------------------------------------------------------------- screens

    private static void showTab(Activity host, int tabsId, int index) {
        ((TabLayout) host.findViewById(tabsId)).getTabAt(index).select();
        // Idling lets the newly selected tab build and fill its views before anything is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the search icon and waits for the goal filter dialog. */
    private static Dialog openFilter(Activity trend) {
        trend.findViewById(R.id.ivToolSearch).performClick();
        // The search click can be answered after posted work runs, so this polls until the latest
        // dialog is the filter, the one with an apply button.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.apply) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Picks the goal at the position and applies; returns the trend screen that replaced this one. */
    private static TrendActivity apply(Activity trend, Dialog filter, int position) {
        ((Spinner) filter.findViewById(R.id.spGoal)).setSelection(position);
        // Runs the spinner's selection callback before apply reads the choice.
        shadowOf(Looper.getMainLooper()).idle();
        filter.findViewById(R.id.apply).performClick();
        assertTrue(trend.isFinishing());
        // Builds the restarted trend screen from the intent the apply click sent.
        Activity next = nextScreen();
        shadowOf(Looper.getMainLooper()).idle();
        return (TrendActivity) next;
    }

    private static String zones(Activity host) {
        // One count and one percent view per zone, in the order Grow, Control, Watch, Reduce that
        // every expected string follows.
        int[][] ids = {{R.id.tvGrowCount, R.id.tvGrowPercent}, {R.id.tvControlCount, R.id.tvControlPercent},
                {R.id.tvWatchCount, R.id.tvWatchPercent}, {R.id.tvReduceCount, R.id.tvReducePercent}};
        List<String> shown = new ArrayList<>();
        for (int[] zone : ids)
            shown.add(text(host, zone[0]) + " " + text(host, zone[1]));
        return String.join("|", shown);
    }

    private static String groups(Activity host) {
        return text(host, R.id.tvTheir) + "|" + text(host, R.id.tvMutual) + "|" + text(host, R.id.tvYour) + "|" + text(host, R.id.tvLowBenefit);
    }

    private static String entries(Spinner spinner) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++)
            titles.add(((GoalListResult) spinner.getAdapter().getItem(i)).goaltitle);
        return String.join("|", titles);
    }

    /** A view's texts on one line. */
    private static String line(View view) {
        // screenText yields lines like "TextView: Build". The multiline regex drops each line's
        // class-name prefix, then the line breaks collapse to single spaces, giving "Build" plus
        // the due text.
        return screenText(view).replaceAll("(?m)^\\w+: *", "").trim().replaceAll("\\s*\n\\s*", " ");
    }

    private static List<String> children(ViewGroup group) {
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++)
            lines.add(line(group.getChildAt(i)));
        return lines;
    }

    private static View row(Activity screen, int listId, int position) {
        ListView list = screen.findViewById(listId);
        // A null convertView makes the adapter inflate a fresh row, so the result does not depend
        // on the ListView's own layout.
        return list.getAdapter().getView(position, null, list);
    }

    private static List<String> rows(Activity screen, int listId) {
        ListView list = screen.findViewById(listId);
        List<String> rows = new ArrayList<>();
        // A list whose adapter is not set yet reads as empty, not as a failure.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            rows.add(line(row(screen, listId, i)));
        return rows;
    }
}
