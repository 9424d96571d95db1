/*
 * Shows three trend tabs in a pager and lets the user pick a goal to filter them by. Tapping the
 * toolbar search icon fetches the goal list through GetGoalDataAPI while a progress dialog shows.
 * When the "goallist" request succeeds, onResponse builds a filter dialog whose spinner reads the
 * static GetGoalDataAPI.objGoalList. Pressing apply starts a fresh TrendActivity with the chosen
 * goal as intent extras and finishes this one. The new instance's onCreate reads those extras and
 * passes them to the first tab's fragment.
 */
package com.melvavia.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.melvavia.Model.GoalListResult;
import com.melvavia.R;
import com.melvavia.adapter.GoalSpinnerAdapter;
import com.melvavia.api.GetGoalDataAPI;
import com.melvavia.data.Constant;
import com.melvavia.data.Utils;
import com.melvavia.fragments.CompletionFragment;
import com.melvavia.fragments.MyPiviFragment;
import com.melvavia.fragments.PiviByProgressFragment;
import com.melvavia.volley.ResponseListener;

/**
 * Serves as the click listener for the search icon and as the ResponseListener that GetGoalDataAPI
 * calls back with results.
 */
public class TrendActivity extends AppCompatActivity implements
		View.OnClickListener, ResponseListener {

	Toolbar toolbar;
	TabLayout tabLayout;
	ViewPager viewPager;

	TabsPagerAdapter fragmentAdapter;

	private Dialog dialogFilter = null;
	private TextView dialogFilterTvApply = null;
	private TextView dialogFilterMustDo = null, dialogFilterOverDue = null,
			dialogFilterGoals = null, dialogFilterTask = null,
			dialogFilterMypivi = null;

	private LinearLayout llMustDo = null;

	private LinearLayout llOverDue = null;

	private LinearLayout llGoals = null;

	private LinearLayout llTask = null;

	private LinearLayout llMypivi = null;

	private Spinner spGoal = null, spZone = null, spStatus = null;

	ImageView ivToolSearch = null;
	GoalSpinnerAdapter SpAdapter = null;
	private GetGoalDataAPI goalAPI = null;
	/**
	 * Goal shown by this instance, read from the launching intent; only the MyPivi tab receives
	 * it.
	 */
	private String goalID = "", tempGoalID = "", goalNAME = "";
	/**
	 * Goal picked in the filter spinner; written by onItemSelected and read when apply is pressed.
	 */
	private String spgoalID = "", spTempgoalID = "", spgoalName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_trends);
		Utils.addActivities("TrendActivity", this);

		// getStringExtra returns null for a missing extra, so a plain launch replaces the empty
		// defaults with null.
		goalID = getIntent().getStringExtra("GOALID");
		tempGoalID = getIntent().getStringExtra("TEMP_GOALID");
		goalNAME = getIntent().getStringExtra("GOALNAME");

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		tabLayout = (TabLayout) findViewById(R.id.tab_layout1);
		viewPager = (ViewPager) findViewById(R.id.pager1);
		ivToolSearch = (ImageView) findViewById(R.id.ivToolSearch);
		ivToolSearch.setOnClickListener(this);
		setSupportActionBar(toolbar);

		// Adding Tabs
		tabLayout.addTab(tabLayout.newTab().setText("MyPivi"));
		tabLayout.addTab(tabLayout.newTab().setText("Pivi by Progress"));
		tabLayout.addTab(tabLayout.newTab().setText("Completion"));

		// Set TabGravity
		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

		// Adding Adapter
		fragmentAdapter = new TabsPagerAdapter(getSupportFragmentManager(),
				tabLayout.getTabCount());
		viewPager.setAdapter(fragmentAdapter);
		// This listener moves the selected tab when the user swipes, and the tab listener below
		// moves the pager when a tab is tapped, keeping the two in step.
		viewPager
				.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(
						tabLayout));

		tabLayout
				.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

					@Override
					public void onTabSelected(
							TabLayout.Tab LayoutTab) {
						viewPager.setCurrentItem(LayoutTab.getPosition());

						// The search icon is visible only on the MyPivi tab (position 0), since
						// the goal filter only feeds that fragment.
						if (LayoutTab.getPosition() == 0) {
							ivToolSearch.setVisibility(View.VISIBLE);
						} else if (LayoutTab.getPosition() == 1) {
							ivToolSearch.setVisibility(View.GONE);
						} else if (LayoutTab.getPosition() == 2) {
							ivToolSearch.setVisibility(View.GONE);
						} else if (LayoutTab.getPosition() == 3) {
							ivToolSearch.setVisibility(View.GONE);
						}
					}

					@Override
					public void onTabReselected(
							TabLayout.Tab LayoutTab) {

					}

					@Override
					public void onTabUnselected(
							TabLayout.Tab LayoutTab) {
					}
				});

	}

	/**
	 * Pager adapter for the trend tabs.
	 */
	public class TabsPagerAdapter extends FragmentStatePagerAdapter {

		/** The tab count. */
		int TabCount;

		/**
		 * Instantiates a new tabs pager adapter.
		 *
		 * @param fm
		 *            the fragment manager
		 * @param CountTabs
		 *            the number of tabs
		 */
		public TabsPagerAdapter(FragmentManager fm, int CountTabs) {
			super(fm);
			// Set from tabLayout.getTabCount(), which is 3 here, so getItem is asked for positions
			// 0 to 2.
			this.TabCount = CountTabs;
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {

				case 0:
					// The launching intent's "TEMP_GOALID" is passed on under the bundle key
					// "TEMPGOALID"; the other two keys keep their names.
					MyPiviFragment mytab1 = new MyPiviFragment();
					Bundle bun = new Bundle();
					bun.putString("GOALID", goalID);
					bun.putString("TEMPGOALID", tempGoalID);
					bun.putString("GOALNAME", goalNAME);
					mytab1.setArguments(bun);
					return mytab1;
				case 1:
					return new PiviByProgressFragment();
				case 2:
					return new CompletionFragment();
			}

			return null;
		}

		@Override
		public int getCount() {
			return TabCount;
		}
	}

	public void btnIvBack(View view) {
		finish();
	}

	private boolean spGoalValidation() {
		boolean isError = false;

		// Returns true and shows a toast when the selected item's trimmed title equals "Goals",
		// ignoring case; for example, " goals " blocks apply.
		if ((((GoalListResult) (spGoal).getSelectedItem()).goaltitle
				.trim()).equalsIgnoreCase("Goals")) {
			isError = true;
			Toast.makeText(this, "Select goal", Toast.LENGTH_SHORT).show();
		}

		return isError;
	}

	private void setDialogFilter() {

		dialogFilter = new Dialog(this);
		dialogFilter.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogFilter.setContentView(R.layout.dailog_search1);

		llMustDo = (LinearLayout) dialogFilter.findViewById(R.id.linearMustDo);
		llOverDue = (LinearLayout) dialogFilter
				.findViewById(R.id.linearOverdue);
		llGoals = (LinearLayout) dialogFilter.findViewById(R.id.linearGoal);
		llTask = (LinearLayout) dialogFilter.findViewById(R.id.linearTask);
		llMypivi = (LinearLayout) dialogFilter.findViewById(R.id.linearMyPivi);

		spGoal = (Spinner) dialogFilter.findViewById(R.id.spGoal);
		spZone = (Spinner) dialogFilter.findViewById(R.id.spZone);
		spStatus = (Spinner) dialogFilter.findViewById(R.id.spStatus);

		// Hides every filter row and the zone and status spinners, so only the goal spinner and
		// apply remain visible.
		llMustDo.setVisibility(View.GONE);
		llOverDue.setVisibility(View.GONE);
		llGoals.setVisibility(View.GONE);
		llTask.setVisibility(View.GONE);
		llMypivi.setVisibility(View.GONE);
		llMustDo.setVisibility(View.GONE);
		spZone.setVisibility(View.GONE);
		spStatus.setVisibility(View.GONE);

		dialogFilterMustDo = (TextView) dialogFilter
				.findViewById(R.id.txt_mustdo);
		dialogFilterOverDue = (TextView) dialogFilter
				.findViewById(R.id.txt_OverDue);
		dialogFilterGoals = (TextView) dialogFilter.findViewById(R.id.txt_goal);
		dialogFilterTask = (TextView) dialogFilter.findViewById(R.id.txt_task);
		dialogFilterMypivi = (TextView) dialogFilter
				.findViewById(R.id.txt_Mypivi);

		dialogFilterTvApply = (TextView) dialogFilter.findViewById(R.id.apply);

		spGoal = (Spinner) dialogFilter.findViewById(R.id.spGoal);

		// The spinner adapter is built only when a fetch object exists and the shared list is
		// non-empty; onResponse calls this method only in that case, so SpAdapter is set before
		// the listener below uses it.
		if (goalAPI != null) {
			if (GetGoalDataAPI.objGoalList.size() > 0) {
				SpAdapter = new GoalSpinnerAdapter(getApplicationContext(),
						GetGoalDataAPI.objGoalList);
				spGoal.setAdapter(SpAdapter);
			}
		}
		spGoal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				// Copies id, temp id (turned into a String) and title from the selected
				// GoalListResult into the selection fields.
				spgoalID = ((GoalListResult) SpAdapter.getItem(position)).goalId;
				spTempgoalID = String
						.valueOf(((GoalListResult) SpAdapter.getItem(position)).tempId);
				spgoalName = ((GoalListResult) SpAdapter.getItem(position)).goaltitle;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}

		});

		dialogFilterTvApply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!spGoalValidation()) {

					dialogFilter.dismiss();
					// Relaunches this activity rather than refreshing its tabs, so the new
					// instance's onCreate rebuilds the pager with the chosen goal.
					Intent igoal = new Intent(getApplicationContext(),
							TrendActivity.class);
					igoal.putExtra("GOALID", spgoalID);
					igoal.putExtra("TEMP_GOALID", spTempgoalID);
					igoal.putExtra("GOALNAME", spgoalName);
					startActivity(igoal);
					// Finishing keeps a single TrendActivity on the back stack after each apply.
					finish();
				}

			}
		});
		dialogFilter.show();

	}

	/**
	 * Only tag 1 starts a request, but the progress dialog is shown for any tag; onResponse
	 * dismisses it.
	 */
	private void callApi(int tag) {

		Utils.showProgressDailog(this);

		if (tag == 1) {
			// The GetGoalDataAPI object is created once and reused on later search taps, and
			// onResponse and setDialogFilter check that it exists.
			if (goalAPI == null) {
				goalAPI = new GetGoalDataAPI(this, this);
			}
			goalAPI.execute("", "", "", true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ivToolSearch:
				callApi(1);
				break;
			default:
				break;
		}
	}

	@Override
	public void onResponse(String tag, Constant.API_RESULT result, Object obj) {
		// Dismisses the progress dialog for every response, whatever its tag or result, so a
		// failed fetch does not leave it showing.
		Utils.dismissProgressDailog();

		// Only a successful "goallist" response can open the dialog; any other tag or result is
		// ignored without a message.
		if ("goallist".equals(tag) && result == Constant.API_RESULT.SUCCESS) {
			if (goalAPI != null) {
				// An empty goal list shows the error string instead of opening a dialog whose
				// spinner would have no adapter.
				if (GetGoalDataAPI.objGoalList.size() > 0) {
					setDialogFilter();

				} else {
					Toast.makeText(this,
							getResources().getString(R.string.error_goal),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this,
						getResources().getString(R.string.error_goal),
						Toast.LENGTH_SHORT).show();
			}

		}
	}

}
