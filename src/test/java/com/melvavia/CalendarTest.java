/*
 * Robolectric tests of the calendar screen's month grid, day list, week view, view setting and
 * copy of tasks into the device calendar. Before the screen opens, each test signs up a new user,
 * adds the goal "Health" and its dated tasks through the app's APIs, and may add calendars or
 * grant permissions. The screen is driven through its setting dialog, month and week views and
 * sync button, with settle() advancing the main looper after each step. The device calendar is
 * read and written with the application's ContentResolver through the calendar provider AppTest
 * registers. The helpers reduce grid cells, week events, provider rows and local task rows to
 * lists or maps for comparison.
 */
package com.melvavia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alamkanak.weekview.WeekView;
import com.alamkanak.weekview.WeekViewEvent;
import com.melvavia.Model.GoalListResult;
import com.melvavia.Model.SchedulerListResult;
import com.melvavia.activities.CalenderActivity;
import com.melvavia.api.GetTaskDataAPI;
import com.melvavia.bll.CommonBll;
import com.melvavia.data.Constant;
import com.melvavia.data.Pref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

/** Calendar tests: month grid, day list, week views and the view setting, the copy into the device calendar. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest extends AppTest {

    /**
     * All dates are fixed once, when the class loads, relative to today.
     */
    private static final LocalDate TODAY = LocalDate.now();
    /**
     * FIRST and SECOND fall in this month, NEXT in the next, YEAR_ON in this calendar month a year
     * later. Days 5, 10, 15 and 20 exist in every month.
     */
    private static final LocalDate FIRST = TODAY.withDayOfMonth(10), SECOND = TODAY.withDayOfMonth(20),
            NEXT = TODAY.plusMonths(1).withDayOfMonth(15), YEAR_ON = TODAY.plusYears(1).withDayOfMonth(5);
    /**
     * The authority matches the one the calendar provider is registered under, so these URIs reach
     * the same rows the app writes.
     */
    private static final Uri CALENDARS = Uri.parse("content://com.android.calendar/calendars");
    private static final Uri EVENTS = Uri.parse("content://com.android.calendar/events");

    /**
     * The application's resolver sees the same provider data as the screen under test.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void monthGridMarksDaysWithOpenTasksAndSteps() {
        seedTasks();
        CalenderActivity screen = open();
        chooseView(screen, R.id.rbMonthView);
        assertEquals(title(TODAY), text(screen, R.id.title));
        // Only this month's two tasks mark their days; the tasks in later months do not.
        assertEquals(List.of("10", "20"), markedDays(screen));
        GridView grid = screen.findViewById(R.id.gridview);
        // Sunday-first weeks: blank cells up to the 1st's weekday, then one cell a day
        int blanks = TODAY.withDayOfMonth(1).getDayOfWeek().getValue() % 7;
        // For example, a month whose 1st is a Wednesday (value 3) gets 3 blank cells, and a Sunday
        // (value 7) gets 7 % 7 = 0, before one cell per day.
        assertEquals(blanks + TODAY.lengthOfMonth(), grid.getAdapter().getCount());
        // The first cell after the blanks holds day 1.
        assertEquals("1", ((TextView) grid.getChildAt(blanks).findViewById(R.id.date)).getText().toString());

        screen.findViewById(R.id.next).performClick();
        settle();
        assertEquals(title(NEXT), text(screen, R.id.title));
        // Next month holds only "Pay rent", on the 15th.
        assertEquals(List.of("15"), markedDays(screen));

        LocalDate month = NEXT;
        while (month.getMonthValue() != 1) {          // on to January, over the year's end
            // Steps are clicked without settling in between; one settle afterwards must still show
            // the final month.
            screen.findViewById(R.id.next).performClick();
            month = month.plusMonths(1);
        }
        settle();
        assertEquals(title(month), text(screen, R.id.title));
        // Stepping back from January must show December of the year before.
        screen.findViewById(R.id.previous).performClick();
        settle();
        assertEquals(title(month.minusMonths(1)), text(screen, R.id.title));

        // from a 31st both steps land in the neighbouring month, not past it
        screen.cal.set(2099, Calendar.JANUARY, 31);
        screen.findViewById(R.id.next).performClick();
        settle();
        assertEquals(title(LocalDate.of(2099, 2, 1)), text(screen, R.id.title));
        // From March 31st, one step back must also land in February.
        screen.cal.set(2099, Calendar.MARCH, 31);
        screen.findViewById(R.id.previous).performClick();
        settle();
        assertEquals(title(LocalDate.of(2099, 2, 1)), text(screen, R.id.title));
    }

    @Test
    public void tappingADayListsItsTasksWithTheirGoal() {
        seedTasks();
        CalenderActivity screen = open();
        chooseView(screen, R.id.rbMonthView);
        // The cell text "10" occurs only once per month; blank cells do not match it.
        tapDay(screen, "10");
        ListView list = screen.findViewById(R.id.TaskList);
        String shown = screenText(list);
        // Each row shows the task title, its goal and the description, which addTask builds as the
        // title plus " it".
        assertTrue(shown, shown.contains("Run 5k") && shown.contains("Health") && shown.contains("Run 5k it"));
        assertTrue(shown, !shown.contains("Call bank"));
        assertEquals(View.GONE, screen.findViewById(R.id.TxtNodataFound).getVisibility());

        // Day 11 has no task, so the list hides and the message shows.
        tapDay(screen, "11");
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.TxtNodataFound).getVisibility());
        assertEquals("No tasks on this day.", text(screen, R.id.TxtNodataFound));
    }

    @Test
    public void weekViewShowsTasksAndSettingsSwitchAndStoreTheView() {
        seedTasks();
        ConnectivityManager network = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the task added next is stored only on the device; the four
        // seeded tasks reached the server before this.
        shadowOf(network).setActiveNetworkInfo(null);
        addTask("Stretch", TODAY.withDayOfMonth(12));   // kept locally, no server id yet
        CalenderActivity screen = open();
        // The week view is the default view here, with 3 visible days.
        WeekView week = screen.getWeekView();
        // Events of the current month come in the order the tasks were added, not by date: Stretch
        // (12th) follows Call bank (20th).
        assertEquals(List.of("Run 5k " + FIRST + " 09:00-10:00", "Call bank " + SECOND + " 09:00-10:00",
                "Stretch " + TODAY.withDayOfMonth(12) + " 09:00-10:00"), weekEvents(week, TODAY));
        assertEquals(List.of("Pay rent " + NEXT + " 09:00-10:00"), weekEvents(week, NEXT));
        // YEAR_ON's task appears only for its own year's month, not for this year's same month.
        assertEquals(List.of("Renew passport " + YEAR_ON + " 09:00-10:00"), weekEvents(week, YEAR_ON));
        assertEquals(3, week.getNumberOfVisibleDays());

        // Each row pairs a setting radio button with the number of days the week view must then
        // show.
        int[][] choices = {{R.id.rbToday, 1}, {R.id.rbWeekView, 7}, {R.id.rb3DayView, 3}};
        // The value stored under "View" for each choice, in the same order.
        String[] stored = {"Today", "WeekView", "3View"};
        for (int i = 0; i < choices.length; i++) {
            chooseView(screen, choices[i][0]);
            assertEquals(choices[i][1], week.getNumberOfVisibleDays());
            // Each choice is stored as soon as it is picked, not on leaving the screen.
            assertEquals(stored[i], Pref.getStringValue(screen, "View", ""));
        }
        chooseView(screen, R.id.rbMonthView);
        assertEquals("Month", Pref.getStringValue(screen, "View", ""));
        // The month view hides the week view and shows the month grid in its place.
        assertEquals(View.GONE, week.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.monthview).getVisibility());
        screen.findViewById(R.id.ivToolSetting).performClick();
        // Reopening the setting dialog checks the view that is currently stored.
        assertTrue(((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.rbMonthView)).isChecked());

        screen.onBackPressed();
        // Going back from the month view stores the 3-day view again and closes the screen.
        assertEquals("3View", Pref.getStringValue(screen, "View", ""));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void syncWithoutCalendarPermissionAsksForIt() {
        seedTasks();
        CalenderActivity screen = open();
        screen.findViewById(R.id.fab_syncGoolgeCalender).performClick();
        // Without calendar permissions, the sync asks for both read and write and copies nothing.
        assertArrayEquals(new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR},
                shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        assertEquals(List.of(), events());
    }

    @Test
    public void syncCopiesTasksIntoTheDotComCalendarAndSendsTheirIds() {
        grantCalendar();
        addCalendar("Holidays");
        long mine = addCalendar("ann@example.com");
        seedTasks();
        CalenderActivity screen = open();
        screen.findViewById(R.id.fab_syncGoolgeCalender).performClick();

        // Only the calendar named like an account address receives events; "Holidays" gets none.
        // Rows come in the order the tasks were added.
        assertEquals(List.of("Run 5k in " + mine, "Call bank in " + mine, "Pay rent in " + mine, "Renew passport in " + mine), events());
        // The event starts at 09:00 on the 10th in the device's time zone, in epoch milliseconds.
        assertEquals(FIRST.atTime(9, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(),
                dtstart("Run 5k"));
        TreeMap<String, Integer> ids = eventIds();
        // The app writes each new event id back onto its local task after the server answers, so
        // this polls until both maps agree.
        waitFor(() -> localEventIds(screen).equals(ids));

        // what the server now holds: the task list fetched anew into the local DB
        assertEquals(Constant.API_RESULT.SUCCESS, call(r -> new GetTaskDataAPI(screen, r).execute("", "", "", "", "", "", "", "", false)));
        // The refetched task list still holds the same event ids, so the server stored them too.
        assertEquals(ids, localEventIds(screen));
    }

    @Test
    public void severalDotComCalendarsOpenAChooser() {
        grantCalendar();
        addCalendar("ann@example.com");
        long work = addCalendar("ann@work.com");
        seedTasks();
        CalenderActivity screen = open();
        screen.findViewById(R.id.fab_syncGoolgeCalender).performClick();
        // With two matching calendars, the sync opens a chooser and copies nothing until one is
        // picked.
        settle();

        Dialog chooser = ShadowDialog.getLatestDialog();
        ListView names = chooser.findViewById(R.id.syncList);
        // Names are listed in the order the calendars were added, so position 1 is the second one.
        assertEquals("ann@work.com", names.getAdapter().getItem(1));
        assertEquals(List.of(), events());
        // Picking an entry copies every task into that calendar.
        names.performItemClick(names.getChildAt(1), 1, 1);
        assertEquals(List.of("Run 5k in " + work, "Call bank in " + work, "Pay rent in " + work, "Renew passport in " + work), events());
    }

    @Test
    public void anAlreadyCopiedTaskIsUpdatedNotDuplicated() {
        grantCalendar();
        addCalendar("ann@example.com");
        seedTasks();
        CalenderActivity first = open();
        first.findViewById(R.id.fab_syncGoolgeCalender).performClick();
        TreeMap<String, Integer> ids = eventIds();
        waitFor(() -> localEventIds(first).equals(ids));
        ContentValues renamed = new ContentValues();
        renamed.put(CalendarContract.Events.TITLE, "renamed on the device");
        // Renames the copied "Run 5k" event directly on the device, outside the app.
        resolver.update(EVENTS, renamed, "_id = ?", new String[]{String.valueOf(ids.get("Run 5k"))});

        CalenderActivity again = open();
        again.findViewById(R.id.fab_syncGoolgeCalender).performClick();
        // The second sync adds no rows and keeps every id, and the renamed event carries its task
        // title again, so the existing event was rewritten rather than copied anew.
        assertEquals(ids, eventIds());
        assertEquals(ids, localEventIds(again));
    }

    // ------------------------------------------------------------------ helpers

    private Activity host;
    /**
     * Set by seedTasks and used by addTask, so seedTasks must run first.
     */
    private GoalListResult goal;

    /**
     * A new user with the goal "Health" and open tasks on the 10th and 20th of this month, the 15th
     * of the next and the 5th of this month a year on.
     */
    private void seedTasks() {
        // A plain Activity serves as the Context for the API calls and holds the new login.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        signUp(host);
        // The goal is due two years ahead, after every task date here.
        goal = addGoal(host, "Health", TODAY.plusYears(2).toString());
        addTask("Run 5k", FIRST);
        addTask("Call bank", SECOND);
        addTask("Pay rent", NEXT);
        addTask("Renew passport", YEAR_ON);
    }

    /** Adds a task of "Health" from 09:00 to 10:00 on day, as the add-task screen does. */
    private void addTask(String title, LocalDate day) {
        // The call must report SUCCESS even without a network, as the offline "Stretch" task
        // requires.
        assertEquals(Constant.API_RESULT.SUCCESS, addTask(host, goal, title, day + " 09:00", day + " 10:00", "1", "1"));
    }

    private static CalenderActivity open() {
        CalenderActivity screen = Robolectric.buildActivity(CalenderActivity.class).setup().get();
        // The screen loads its tasks through posted work, so the looper is advanced before
        // anything is read.
        settle();
        return screen;
    }

    /** Lets queued work and a layout pass run. */
    private static void settle() {
        // Moves the main looper's clock 100 ms ahead and runs what falls due, including delayed
        // posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void chooseView(CalenderActivity screen, int radio) {
        screen.findViewById(R.id.ivToolSetting).performClick();
        // The latest dialog is the setting dialog the line before opened.
        ShadowDialog.getLatestDialog().findViewById(radio).performClick();
        settle();
    }

    /** The events the week view gets for the month of day (its MonthChangeListener, months 1-based). */
    private static List<String> weekEvents(WeekView week, LocalDate day) {
        List<String> events = new ArrayList<>();
        // Calls the listener directly with a 1-based month, giving the events without scrolling
        // the view.
        for (WeekViewEvent e : week.getMonthChangeListener().onMonthChange(day.getYear(), day.getMonthValue()))
            events.add(String.format("%s %tF %<tR-%tR", e.getName(), e.getStartTime(), e.getEndTime()));
        return events;
    }

    private static String title(LocalDate month) {
        // Full month name and year in the device's default locale, the form compared against the
        // screen's title.
        return month.format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.getDefault()));
    }

    private static List<String> markedDays(CalenderActivity screen) {
        GridView grid = screen.findViewById(R.id.gridview);
        // Every adapter cell must be laid out as a child, or reading the children would miss days.
        assertEquals(grid.getAdapter().getCount(), grid.getChildCount());
        List<String> days = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++)
            if (grid.getChildAt(i).findViewById(R.id.date_icon).getVisibility() == View.VISIBLE)
                days.add(((TextView) grid.getChildAt(i).findViewById(R.id.date)).getText().toString());
        return days;
    }

    private static void tapDay(CalenderActivity screen, String day) {
        GridView grid = screen.findViewById(R.id.gridview);
        for (int i = 0; i < grid.getChildCount(); i++)
            if (((TextView) grid.getChildAt(i).findViewById(R.id.date)).getText().toString().equals(day))
                grid.performItemClick(grid.getChildAt(i), i, i);
        settle();
    }

    private static void grantCalendar() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
    }

    private long addCalendar(String name) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, name);
        // The id from the returned URI is the calendar_id that copied events carry.
        return ContentUris.parseId(resolver.insert(CALENDARS, values));
    }

    /** The device calendar's events as "title in calendar id". */
    private List<String> events() {
        List<String> events = new ArrayList<>();
        // Sorted by _id, so rows appear in the order they were inserted.
        try (Cursor c = resolver.query(EVENTS, new String[]{"title", "calendar_id"}, null, null, "_id")) {
            while (c.moveToNext())
                events.add(c.getString(0) + " in " + c.getLong(1));
        }
        return events;
    }

    private long dtstart(String title) {
        try (Cursor c = resolver.query(EVENTS, new String[]{"dtstart"}, "title = ?", new String[]{title}, null)) {
            // Fails when no event has this title.
            assertTrue(c.moveToFirst());
            return c.getLong(0);
        }
    }

    /** Event id by title, from the device calendar. */
    private TreeMap<String, Integer> eventIds() {
        // A TreeMap sorts by title, so equality ignores row order; two events with one title would
        // keep only the later row.
        TreeMap<String, Integer> ids = new TreeMap<>();
        try (Cursor c = resolver.query(EVENTS, new String[]{"title", "_id"}, null, null, null)) {
            while (c.moveToNext())
                ids.put(c.getString(0), c.getInt(1));
        }
        return ids;
    }

    /** Event id by title, as the local tasks hold them. */
    private static TreeMap<String, Integer> localEventIds(Activity screen) {
        TreeMap<String, Integer> ids = new TreeMap<>();
        // The local task rows hold the device event id each task was copied to.
        for (SchedulerListResult task : new CommonBll(screen).scheduler())
            ids.put(task.tasktitle, task.calendarTaskid);
        return ids;
    }
}
