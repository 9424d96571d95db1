/*
 * Builds the home screen and, on open, requests the dashboard through one reused PiviAnalysisAPI.
 * When the network is up, it also uploads pending pictures, and that upload's answer starts
 * SyncAPI. onResponse draws the zone counts, overdue count and three lists from the lists the API
 * object holds. The goal-row click and the overdue button read those same lists later. Other
 * buttons open screens through Intents. A successful logout clears User_Id and replaces this
 * screen with LoginActivity.
 */
package com.melvavia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvavia.Model.GoalListResult;
import com.melvavia.Model.PieAnalysisResult;
import com.melvavia.Model.TaskListResult;
import com.melvavia.R;
import com.melvavia.adapter.GoalListProgressAdapter;
import com.melvavia.adapter.OverDueAdapter;
import com.melvavia.adapter.TabsPagerAdapter;
import com.melvavia.adapter.ThisWeekAdapter;
import com.melvavia.api.LogoutAPI;
import com.melvavia.api.PiviAnalysisAPI;
import com.melvavia.api.SyncAPI;
import com.melvavia.api.SyncImageAPI;
import com.melvavia.bll.CommonBll;
import com.melvavia.data.Constant;
import com.melvavia.data.Pref;
import com.melvavia.data.Utils;
import com.melvavia.volley.ResponseListener;

/**
 * Home screen: the dashboard of PiviAnalysisAPI, the four analysis tabs, and the way to every
 * other screen. Pending data and pictures are synced when it opens online.
 */
public class MainActivity extends AppCompatActivity implements ResponseListener {
    private TextView tvGrow = null, tvControl = null, tvWatch = null, tvReduce = null, tvOverDueCount = null;
    private ListView lvThisWeek = null, lvOverDue = null, lvGoalProgress = null;
    /**
     * Kept after the call because showDashboard, the goal-row click and btnOverDue all read the
     * lists this object holds.
     */
    private PiviAnalysisAPI piviAnalysisAPI = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Utils.addActivities("MainActivity", this);
        Initialization();
        callApi(1);
        // Pictures go first: getOfflineUplodadeImage reads only rows still pending, and SyncAPI,
        // started when the upload answers, then sends the stored picture names.
        if (Utils.isNetworkAvailable(this)) {
            new SyncImageAPI(this, this).execute(new CommonBll(this).getOfflineUplodadeImage());
        }
    }

    private void Initialization() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        tvGrow = (TextView) findViewById(R.id.tvGrow);
        tvControl = (TextView) findViewById(R.id.tvControl);
        tvWatch = (TextView) findViewById(R.id.tvWatch);
        tvReduce = (TextView) findViewById(R.id.tvReduce);
        tvOverDueCount = (TextView) findViewById(R.id.tvOverDueCount);
        lvThisWeek = (ListView) findViewById(R.id.lvThisWeek);
        lvOverDue = (ListView) findViewById(R.id.lvOverDue);
        lvGoalProgress = (ListView) findViewById(R.id.lvGoalProgress);
        // A goal progress row opens that goal's tasks.
        lvGoalProgress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes objProgressList directly because that same list is the
                // adapter data set in showDashboard.
                openTasks("", "", piviAnalysisAPI.objProgressList.get(position));
            }
        });

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        tabLayout.addTab(tabLayout.newTab().setText("MyPivi"));
        tabLayout.addTab(tabLayout.newTab().setText("Pivi by Progress"));
        tabLayout.addTab(tabLayout.newTab().setText("Completion"));
        tabLayout.addTab(tabLayout.newTab().setText("Timeline"));
        // Passes the tab count, four, so the pager has one page per tab, in the order the tabs
        // were added.
        viewPager.setAdapter(new TabsPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount()));
        // Together with the next line, keeps swiping and tab taps in step: a swipe selects the
        // tab, and a tap turns the page.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
    }

    //API Call: 1 = dashboard, 2 = logout
    private void callApi(int tag) {
        if (tag == 1) {
            // Created once and executed again on each refresh, for example after GoalActivity
            // returns RESULT_OK.
            if (piviAnalysisAPI == null) {
                piviAnalysisAPI = new PiviAnalysisAPI(this, this);
            }
            piviAnalysisAPI.execute();
        } else if (tag == 2) {
            // onResponse dismisses this dialog in its logout branch, whether or not the logout
            // succeeded.
            Utils.showProgressDailog(this);
            new LogoutAPI(this, this).execute();
        }
    }

    private void showDashboard() {
        // A zone without open tasks has no row in objPiviList and shows 0.
        String[] zones = {"Grow", "Control", "Watch", "Reduce"};
        TextView[] zoneViews = {tvGrow, tvControl, tvWatch, tvReduce};
        for (int i = 0; i < zones.length; i++) {
            // Names are matched ignoring case. If two rows share a zone, the later one wins. For
            // example, a row with zone "watch", count "3" and percentage "25" fills tvWatch with
            // "Watch", "3" and "25" through main_zone_share.
            String count = "0", percentage = "0";
            for (PieAnalysisResult pie : piviAnalysisAPI.objPiviList) {
                if (zones[i].equalsIgnoreCase(pie.zone)) {
                    count = pie.count;
                    percentage = pie.percentage;
                }
            }
            zoneViews[i].setText(String.format(getResources().getString(R.string.main_zone_share), zones[i], count, percentage));
        }
        tvOverDueCount.setText(String.format(getResources().getString(R.string.main_overdue_count), piviAnalysisAPI.overDueCount));

        // With no task this week one demo row is shown; ThisWeekAdapter answers its edit icon
        // with the demotext toast.
        if (piviAnalysisAPI.objThisWeekList.size() == 0) {
            // The demo row goes into the API's own list, and the size check keeps a redraw from
            // adding it twice. Its due date is now, in the same form real due dates use.
            TaskListResult demoTask = new TaskListResult();
            demoTask.taskId = "Dummy";
            demoTask.tasktitle = getResources().getString(R.string.main_demo_task);
            demoTask.duedate = Utils.millisToDate(System.currentTimeMillis(), "MM-dd-yyyy kk:mm:ss");
            piviAnalysisAPI.objThisWeekList.add(demoTask);
        }
        lvThisWeek.setAdapter(new ThisWeekAdapter(this, piviAnalysisAPI.objThisWeekList));
        lvOverDue.setAdapter(new OverDueAdapter(this, piviAnalysisAPI.objOverDueList));
        lvGoalProgress.setAdapter(new GoalListProgressAdapter(this, piviAnalysisAPI.objProgressList));
        Utils.ListUtils.setDynamicHeight(lvThisWeek);
        Utils.ListUtils.setDynamicHeight(lvOverDue);
        Utils.ListUtils.setDynamicHeight(lvGoalProgress);
    }

    /**
     * Status is always empty. IS_FROM_GOAL is true only when a goal is passed, and GOALBEAN
     * carries that goal or null. For example, btnThisWeek sends TYPE "week", and a zone row tagged
     * "2" sends Zone "2".
     */
    private void openTasks(String type, String zone, GoalListResult goal) {
        Intent taskIntent = new Intent(this, TaskActivity.class);
        taskIntent.putExtra("TYPE", type);
        taskIntent.putExtra("Zone", zone);
        taskIntent.putExtra("Status", "");
        taskIntent.putExtra("IS_FROM_GOAL", goal != null);
        taskIntent.putExtra("GOALBEAN", goal);
        startActivity(taskIntent);
    }

    public void btnGoals(View view) {
        // Request code 500 lets onActivityResult tell this result apart and reload the dashboard
        // when goals come back with RESULT_OK.
        startActivityForResult(new Intent(this, GoalActivity.class), 500);
    }

    public void btnTasks(View view) {
        openTasks("", "", null);
    }

    /**
     * The tag of each zone row is its zone code, "1" Grow to "4" Reduce.
     */
    public void btnZone(View view) {
        openTasks("", view.getTag().toString(), null);
    }

    public void btnThisWeek(View view) {
        openTasks("week", "", null);
    }

    public void btnOverDue(View view) {
        Intent overDueIntent = new Intent(this, OverDueTaskActivity.class);
        // Hands over the overdue list already loaded for the dashboard.
        overDueIntent.putExtra("OVER_DUE_TASK", piviAnalysisAPI.objOverDueList);
        startActivity(overDueIntent);
    }

    public void btnCalendar(View view) {
        startActivity(new Intent(this, CalenderActivity.class));
    }

    public void btnTrends(View view) {
        startActivity(new Intent(this, TrendActivity.class));
    }

    public void btnHelp(View view) {
        startActivity(new Intent(this, HelpActivity.class));
    }

    public void btnProfile(View view) {
        startActivity(new Intent(this, ProfileActivity.class));
    }

    public void btnChangePassword(View view) {
        startActivity(new Intent(this, ChangePasswordActivity.class));
    }

    public void btnLogout(View view) {
        callApi(2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 500 && resultCode == RESULT_OK) {
            callApi(1);
        }
    }

    /**
     * "sync" may arrive off the UI thread and is left alone.
     */
    @Override
    public void onResponse(String tag, Constant.API_RESULT result, Object obj) {
        // Only a successful dashboard answer redraws, so a failed refresh leaves the previous
        // counts and lists on screen.
        if (tag == "pivi_analysis" && result == Constant.API_RESULT.SUCCESS) {
            showDashboard();
        } else if (tag == "multiuploadimage") {
            // The data sync runs whether or not the pictures went up.
            new SyncAPI(this, this).execute();
        } else if (tag == "logout") {
            // A failed logout only removes the dialog, and the user stays on this screen.
            Utils.dismissProgressDailog();
            if (result == Constant.API_RESULT.SUCCESS) {
                // An empty User_Id means logged out (SplashActivity).
                Pref.setStringValue(this, "User_Id", "");
                Utils.closeAllScreens();
                startActivity(new Intent(this, LoginActivity.class));
                // Also finishes this screen so that Back from the login screen does not return to
                // the home screen.
                finish();
                overridePendingTransition(R.anim.activity_start_in, R.anim.activity_start_out);
            }
        }
    }
}
