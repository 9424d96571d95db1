/*
 * Shows tasks two ways: a WeekView for day, three-day or week layouts, and a month grid whose
 * tapped day lists its tasks; a settings dialog switches between them and stores the choice under
 * the preference key "View". Every server request goes through callApi, which picks one of four
 * API objects by an int tag, creates each once and reuses it, and gives this activity as the
 * listener whose onResponse handles the result by string tag. The field cal is the month shown:
 * the previous and next buttons move it, the grid tap reads it, and onResponse redraws the grid
 * and title from it. btnfabgoogle checks calendar permission, finds device calendars with ".com"
 * in their names and passes one to addEventInGoogleCal. That method writes each scheduler task
 * into that calendar, then sends the new event ids with callApi(4).
 */
package com.melvavia.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alamkanak.weekview.DateTimeInterpreter;
import com.alamkanak.weekview.MonthLoader;
import com.alamkanak.weekview.WeekView;
import com.alamkanak.weekview.WeekViewEvent;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.melvavia.Model.SchedulerListResult;
import com.melvavia.R;
import com.melvavia.adapter.CalendarAdapter;
import com.melvavia.adapter.SavedEventsAdapter;
import com.melvavia.api.CalenderTaskAPI;
import com.melvavia.api.CalenderTaskListAPI;
import com.melvavia.api.SchedulerAPI;
import com.melvavia.api.UpdateCalenderIdAPI;
import com.melvavia.data.Constant;
import com.melvavia.data.Pref;
import com.melvavia.data.Utils;
import com.melvavia.volley.ResponseListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract, so only subclasses run; it is also the ResponseListener handed to each API object it
 * creates. The month-change callback is left to subclasses.
 */
public abstract class CalenderBaseActivity extends AppCompatActivity implements
		WeekView.EventClickListener, MonthLoader.MonthChangeListener, WeekView.EventLongPressListener, WeekView.EmptyViewLongPressListener, View.OnClickListener, ResponseListener {
	private static final int TYPE_DAY_VIEW = 1;
	private static final int TYPE_THREE_DAY_VIEW = 2;
	private static final int TYPE_WEEK_VIEW = 3;
	/**
	 * Matched in onRequestPermissionsResult to pick out the calendar permission request.
	 */
	private static final int PERMISSION_REQUEST_CODE = 1;
	private WeekView mWeekView;
	private ImageView ivSetting, ivBack;

	/**
	 * Starts as three-day, so choosing three-day first only changes visibility; week and day also
	 * resize WeekView's columns and text.
	 */
	private int mWeekViewType = TYPE_THREE_DAY_VIEW;
	private RadioGroup radioMainGroup;
	private RadioButton rbWeekView = null, rbToday = null, rb3DayView = null, rbMonthView = null;
	private RelativeLayout monthview = null;
	private ListView TaskList = null;
	private GridView gridview = null;

	public TextView TxtNodataFound = null;
	public CalenderTaskListAPI calenderTaskListAPI = null;
	public CalendarAdapter adapter;
	public Calendar cal;
	/**
	 * Year, padded month and padded day of the last tapped grid cell, joined by dashes; it stays
	 * "" until a cell is tapped and is the only input of callApi(1).
	 */
	public String strdate = "";
	public SavedEventsAdapter savedEventsAdapter = null;
	/**
	 * The date_icon of the last tapped cell; onResponse checks whether it is shown to choose
	 * between the task list and the no-data text.
	 */
	public ImageView iv = null;
	/**
	 * One-based form of month1, as the month API expects.
	 */
	public int passMonth = 0;
	public String monthlist = "";
	public int year;
	/**
	 * Zero-based month from Calendar, so 0 is January.
	 */
	public int month1;
	public int date;
	public CalenderTaskAPI calenderTaskAPI = null;
	private Dialog dialogFilter = null;
	public SchedulerAPI schedulerAPI = null;
	public UpdateCalenderIdAPI updateCalenderIdAPI = null;

	/**
	 * Scheduler tasks, appended on each successful scheduler reply; the sync button does nothing
	 * but toast while this is empty.
	 */
	public ArrayList<SchedulerListResult> objList = new ArrayList<>();
	/**
	 * Set only after a successful scheduler reply; a failed reply leaves it false.
	 */
	public boolean calledNetwork = false;
	private FloatingActionMenu fam;
	private FloatingActionButton fab_syncGoolgeCalender, fab_syncOutlookCalender;
	/**
	 * Created fresh by each btnfabgoogle sync, filled by addEventInGoogleCal with one entry per
	 * inserted event, and sent by callApi(4).
	 */
	private JSONArray jsonArray = null;

	/**
	 * Listeners and the time labels are set before Initialization, because Initialization starts
	 * API calls at once.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base);
		Utils.addActivities("CalenderBaseActivity", this);
		final Toolbar topToolBar = findViewById(R.id.toolbar);
		setSupportActionBar(topToolBar);

		// Get a reference for the week view in the layout.
		mWeekView = findViewById(R.id.weekView);
		ivSetting = topToolBar.findViewById(R.id.ivToolSetting);
		ivBack = topToolBar.findViewById(R.id.ivBack);
		ivSetting.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		// Works only after setSupportActionBar above; before it there would be no action bar to
		// hide the title on.
		getSupportActionBar().setDisplayShowTitleEnabled(false);


		mWeekView.setOnEventClickListener(this);
		mWeekView.setMonthChangeListener(this);
		mWeekView.setEventLongPressListener(this);
		mWeekView.setEmptyViewLongPressListener(this);
		// false keeps full weekday names such as "MON" rather than one letter.
		setupDateTimeInterpreter(false);
		Initialization();

	}

	/**
	 * tag 1 loads one day's tasks for strdate, tag 2 loads a month from month and year, tag 3
	 * loads the scheduler list, and tag 4 sends jsonArray; month and year matter only for tag 2.
	 * The progress dialog comes up for any tag and is dismissed in onResponse, but a tag outside 1
	 * to 4 starts no request.
	 */
	public void callApi(int tag, String month, String year) {
		Utils.showProgressDailog(this);
		Utils.print("======== TAG >> " + tag);
		if (tag == 1) {
			// Each API object is built on first use and reused, so later calls with the same tag
			// run on that object.
			if (calenderTaskListAPI == null) {
				calenderTaskListAPI = new CalenderTaskListAPI(this, this);
			}
			calenderTaskListAPI.execute(strdate);
		} else if (tag == 2) {
			if (calenderTaskAPI == null) {
				calenderTaskAPI = new CalenderTaskAPI(this, this);
			}
			calenderTaskAPI.execute(month, year);
		} else if (tag == 3) {
			if (schedulerAPI == null) {
				schedulerAPI = new SchedulerAPI(this, this);
			}
			schedulerAPI.execute();
		} else if (tag == 4) {
			if (updateCalenderIdAPI == null) {
				updateCalenderIdAPI = new UpdateCalenderIdAPI(this, this);
			}
			updateCalenderIdAPI.execute(jsonArray);
		}

	}

	/**
	 * Binds the views, sets cal to today, starts the month and scheduler requests, and wires the
	 * month buttons and grid.
	 */
	private void Initialization() {

		fam = findViewById(R.id.fab_menu);
		fab_syncGoolgeCalender = findViewById(R.id.fab_syncGoolgeCalender);
		fab_syncOutlookCalender = findViewById(R.id.fab_syncOutlookCalender);

		TxtNodataFound = findViewById(R.id.TxtNodataFound);
		monthview = findViewById(R.id.monthview);
		TaskList = findViewById(R.id.TaskList);
		cal = Calendar.getInstance();

		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month1 = c.get(Calendar.MONTH);
		date = c.get(Calendar.DATE);

		// Turns today into a dash-joined string and splits it back into three parts, so cal
		// becomes today's year, zero-based month and day.
		String todayDate = year + "-" + Utils.pad(month1) + "-" + Utils.pad(date);
		String[] dateArr = todayDate.split("-");

		cal.set(Integer.parseInt(dateArr[0]), Integer.parseInt(dateArr[1]), Integer.parseInt(dateArr[2]));
		// The API expects a one-based month: month1 3 becomes passMonth 4 and monthlist "04".
		passMonth = month1 + 1;
		if (passMonth > 9) {
			monthlist = String.valueOf(passMonth);
		} else {
			monthlist = "0" + passMonth;
		}
		gridview = findViewById(R.id.gridview);
		// An adapter over cal with no task days, so the grid draws before the month reply arrives.
		adapter = new CalendarAdapter(this, cal);

		gridview.setAdapter(adapter);

		// Asks for this month's tasks; the reply replaces this adapter in onResponse.
		callApi(2, String.valueOf(passMonth), String.valueOf(year));


		// objList starts as an empty list when the activity is created, so the scheduler list is
		// always requested here.
		if (objList.size() <= 0) {
			callApi(3, "", "");
		}

		TextView title = findViewById(R.id.title);
		// Shown at once; after each month request onResponse sets it again from cal.
		title.setText(DateFormat.format("MMMM yyyy", cal));

		/**
		 * On Click event for Previous Month Button
		 */

		TextView previous = findViewById(R.id.previous);
		previous.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// From January (the minimum, 0), this steps to December (the maximum) of the
				// previous year on day 1. Any other month steps back within the same year, also on
				// day 1, so a 31st cannot run over into the month it came from.
				if (cal.get(Calendar.MONTH) == cal.getActualMinimum(Calendar.MONTH)) {
					cal.set((cal.get(Calendar.YEAR) - 1), cal.getActualMaximum(Calendar.MONTH), 1);
				} else {
					cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) - 1, 1);
				}
				// Hides the previous month's day list.
				TaskList.setVisibility(View.GONE);
				// Only the reply to this request redraws the grid and title for the new cal.
				callApi(2, Utils.pad(cal.get(Calendar.MONTH) + 1), String.valueOf(cal.get(Calendar.YEAR)));

			}
		});
		/**
		 * On Click event for Next Month Button
		 */
		TextView next = findViewById(R.id.next);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// From December, this steps to January of the next year on day 1. Any other month
				// steps on within the same year, also on day 1, so a 31st cannot run past it.
				if (cal.get(Calendar.MONTH) == cal
						.getActualMaximum(Calendar.MONTH)) {
					cal.set((cal.get(Calendar.YEAR) + 1), cal.getActualMinimum(Calendar.MONTH), 1);
				} else {
					cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, 1);

				}
				// Hides the previous month's day list.
				TaskList.setVisibility(View.GONE);
				// As with the previous button, only the reply redraws grid and title.
				callApi(2, Utils.pad(cal.get(Calendar.MONTH) + 1), String.valueOf(cal.get(Calendar.YEAR)));

			}
		});


		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				v.setPressed(true);

				// Calendar months are zero-based, so a grid on month index 3 gives afterMonth 4.
				int afterMonth = cal.get(Calendar.MONTH) + 1;

				// The day comes from the cell's date text: with afterMonth 4 and a cell reading 9,
				// the year, 4 and 9 are padded by Utils.pad and joined with dashes.
				strdate = cal.get(Calendar.YEAR) + "-" + Utils.pad(afterMonth) + "-" + Utils.pad(((TextView) v.findViewById(R.id.date)).getText().toString());

				// Must be set before callApi(1), since the reply reads iv to decide what to show.
				iv = v.findViewById(R.id.date_icon);

				Utils.print("============== Grid >> " + strdate);
				callApi(1, "", "");

			}
		});

		// Builds the dialog and restores the stored choice without showing it; the settings icon
		// builds a new one and shows it.
		setDialogFilter(false);
	}


	/**
	 * Set up a date time interpreter for the week view.
	 *
	 * @param shortDate True if only the first letter of the weekday should be shown.
	 */
	private void setupDateTimeInterpreter(final boolean shortDate) {
		// interpretDate gives labels like "MON 4/9" in an English locale, or "M 4/9" when
		// shortDate is true; both pattern letters follow the default locale.
		mWeekView.setDateTimeInterpreter(new DateTimeInterpreter() {
			@Override
			public String interpretDate(Calendar date) {
				SimpleDateFormat weekdayNameFormat = new SimpleDateFormat("EEE", Locale.getDefault());
				String weekday = weekdayNameFormat.format(date.getTime());
				SimpleDateFormat format = new SimpleDateFormat(" M/d", Locale.getDefault());

				if (shortDate)
					weekday = String.valueOf(weekday.charAt(0));
				return weekday.toUpperCase() + format.format(date.getTime());
			}

			@Override
			public String interpretTime(int hour) {
				// Maps 24-hour values to 12-hour labels: 0 gives "12 AM", 9 gives "9 AM", 12 gives
				// "12 PM" and 13 gives "1 PM".
				return hour > 11 ? (hour == 12 ? 12 : hour - 12) + " PM" : (hour == 0 ? "12 AM" : hour + " AM");
			}
		});
	}


	/**
	 * Tapping an event in WeekView does nothing here.
	 */
	@Override
	public void onEventClick(WeekViewEvent event, RectF eventRect) {
	}

	/**
	 * Closes the menu with animation only when it is open.
	 */
	private void closeFloatingButton() {
		if (fam.isOpened()) {
			fam.close(true);
		}
	}

	/**
	 * With permission and a non-empty objList, it lists device calendars and syncs into the one
	 * matching calendar or asks which to use. With an empty objList it only shows "Sync
	 * Completed"; without permission it asks for it and syncs nothing.
	 */
	public void btnfabgoogle(View view) {
		closeFloatingButton();
		if (checkPermission()) {
			if (objList != null && objList.size() > 0) {
				jsonArray = new JSONArray();
				ContentResolver cr = getContentResolver();
				Uri uri;
				Cursor cursor;
				// Build.VERSION.SDK is the API level as a string; level 8 and up read the
				// com.android.calendar provider with column calendar_displayName, older ones the
				// calendar provider with column displayname.
				if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
					uri = Uri.parse("content://com.android.calendar/calendars");
					cursor = cr.query(uri, new String[]{"_id", "calendar_displayName"}, null, null, null);
				} else {
					uri = Uri.parse("content://calendar/calendars");
					cursor = cr.query(uri, new String[]{"_id", "displayname"}, null, null, null);
				}
				// false when there are no calendars, which skips straight to close.
				if (cursor.moveToFirst()) {
					ArrayList<String> calNames = new ArrayList<>();
					ArrayList<Integer> calIds = new ArrayList<>();
					for (int i = 0; i < cursor.getCount(); i++) {
						// Only names containing ".com" or ".COM" are kept, so a name containing
						// only ".Com" is skipped; calIds and calNames stay index-aligned.
						if (cursor.getString(1).trim().contains(".com") || cursor.getString(1).trim().contains(".COM")) {
							calIds.add(cursor.getInt(0));
							calNames.add(cursor.getString(1));
						}
						Utils.print("=================== Data::" + cursor.getInt(0) + "<<" + cursor.getString(1) + "<<" + calNames.size());
						cursor.moveToNext();
					}
					// No matching calendar means no sync and no message.
					if (calNames != null && calNames.size() > 0) {
						if (calNames.size() == 1) {
							addEventInGoogleCal(calIds.get(0));
						} else if (calNames.size() > 1) {
							openDialogSync(calIds, calNames);
						}
					}
				}
				cursor.close();
			} else {
				Toast.makeText(this, "Sync Completed", Toast.LENGTH_SHORT).show();
			}
		} else {
			requestPermission(view);
		}
	}

	@Override
	public void onClick(View v) {
		// Back stores "3View" so the dialog next opens with three-day checked; settings rebuilds
		// and shows the dialog.
		switch (v.getId()) {
			case R.id.ivBack:
				Pref.setStringValue(this, "View", "3View");
				finish();
				break;
			case R.id.ivToolSetting:
				setDialogFilter(true);
				break;
		}
	}


	/**
	 * A new Dialog is made on every call, pinned to the top right, as wide as its content, with no
	 * dimming behind it.
	 */
	private void setDialogFilter(boolean isDailogShow) {

		dialogFilter = new Dialog(this);
		dialogFilter.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogFilter.setContentView(R.layout.dialog_calender);
		dialogFilter.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		Window window = dialogFilter.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.TOP | Gravity.RIGHT;
		wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(wlp);

		rbWeekView = dialogFilter.findViewById(R.id.rbWeekView);
		rbToday = dialogFilter.findViewById(R.id.rbToday);
		rb3DayView = dialogFilter.findViewById(R.id.rb3DayView);
		rbMonthView = dialogFilter.findViewById(R.id.rbMonthView);
		radioMainGroup = dialogFilter.findViewById(R.id.rbMainGroup);

		// The stored choice is checked before the listener is attached, so restoring it does not
		// fire onCheckedChanged; an empty or unknown value leaves no button checked.
		if (Pref.getStringValue(this, "View", "").equalsIgnoreCase("WeekView")) {
			rbWeekView.setChecked(true);
		} else if (Pref.getStringValue(this, "View", "").equalsIgnoreCase("3View")) {
			rb3DayView.setChecked(true);
		} else if (Pref.getStringValue(this, "View", "").equalsIgnoreCase("Today")) {
			rbToday.setChecked(true);
		} else if (Pref.getStringValue(this, "View", "").equalsIgnoreCase("Month")) {
			rbMonthView.setChecked(true);
		}


		radioMainGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// Each branch saves its choice, closes the dialog and sets visibility, then
				// resizes WeekView only when the view type changes.
				if (checkedId == R.id.rbWeekView) {
					Pref.setStringValue(CalenderBaseActivity.this, "View", "WeekView");
					dialogFilter.dismiss();
					mWeekView.setVisibility(View.VISIBLE);
					monthview.setVisibility(View.GONE);
					if (mWeekViewType != TYPE_WEEK_VIEW) {
						mWeekViewType = TYPE_WEEK_VIEW;
						mWeekView.setNumberOfVisibleDays(7);
						// Seven columns get a 2dp gap and 10sp text, against 8dp and 12sp for
						// three-day and day views; applyDimension returns pixels, so 2dp on a
						// density-2 screen gives 4, truncated by the int cast.
						mWeekView.setColumnGap((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
						mWeekView.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
						mWeekView.setEventTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
					}
				} else if (checkedId == R.id.rb3DayView) {
					Pref.setStringValue(CalenderBaseActivity.this, "View", "3View");
					dialogFilter.dismiss();
					mWeekView.setVisibility(View.VISIBLE);
					monthview.setVisibility(View.GONE);
					if (mWeekViewType != TYPE_THREE_DAY_VIEW) {
						mWeekViewType = TYPE_THREE_DAY_VIEW;
						mWeekView.setNumberOfVisibleDays(3);

						// Lets change some dimensions to best fit the view.
						mWeekView.setColumnGap((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()));
						mWeekView.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
						mWeekView.setEventTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
					}
				} else if (checkedId == R.id.rbToday) {
					Pref.setStringValue(CalenderBaseActivity.this, "View", "Today");
					dialogFilter.dismiss();
					mWeekView.setVisibility(View.VISIBLE);
					monthview.setVisibility(View.GONE);
					if (mWeekViewType != TYPE_DAY_VIEW) {
						mWeekViewType = TYPE_DAY_VIEW;
						mWeekView.setNumberOfVisibleDays(1);
						mWeekView.setColumnGap((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()));
						mWeekView.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
						mWeekView.setEventTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
					}
				} else {
					Pref.setStringValue(CalenderBaseActivity.this, "View", "Month");
					dialogFilter.dismiss();
					mWeekView.setVisibility(View.GONE);
					monthview.setVisibility(View.VISIBLE);

				}
			}

		});
		if (isDailogShow) {
			dialogFilter.show();
		}
	}

	/**
	 * Stores "3View" as back does in onClick.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Pref.setStringValue(CalenderBaseActivity.this, "View", "3View");
		finish();
	}

	@Override
	public void onResponse(String tag, Constant.API_RESULT result, Object obj) {
		// Dismissed for every tag before the result is checked.
		Utils.dismissProgressDailog();
		if (tag == "taskdatelist") {

			if (result == Constant.API_RESULT.SUCCESS) {

				if (iv.isShown() == true) {  // note that this is the global image view obj that gets changed in onItemClick

					TxtNodataFound.setVisibility(View.GONE);
					TaskList.setVisibility(View.VISIBLE);
					// The list is filled from calenderTaskListAPI.objList and its height is set
					// from its rows.
					savedEventsAdapter = new SavedEventsAdapter(this, calenderTaskListAPI.objList);
					TaskList.setAdapter(savedEventsAdapter);
					savedEventsAdapter.notifyDataSetChanged();
					Utils.ListUtils.setDynamicHeight(TaskList);
				} else {
					TxtNodataFound.setVisibility(View.VISIBLE);
					TaskList.setVisibility(View.GONE);
				}

			} else {

				TxtNodataFound.setVisibility(View.VISIBLE);
				TaskList.setVisibility(View.GONE);
			}
		} else if (tag == "taskmonthlist") {
			if (result == Constant.API_RESULT.SUCCESS) {
				// On success the grid gets a new adapter with the due days that Utils.dueDays
				// derives from calenderTaskAPI.objList. If adapter is null it gets one without
				// task days.
				if (adapter != null) {
					adapter = new CalendarAdapter(this, cal);
					adapter.setItems(Utils.dueDays(calenderTaskAPI.objList));
					gridview.setAdapter(adapter);
				} else {
					adapter = new CalendarAdapter(this, cal);
					gridview.setAdapter(adapter);
				}
				// The title is set only here after a month change, so it follows cal once the
				// reply arrives.
				TextView title = findViewById(R.id.title);
				title.setText(DateFormat.format("MMMM yyyy", cal));
				Utils.GridUtils.setDynamicHeight(gridview);
			} else {
				// On failure the month still redraws, with no task days.
				adapter = new CalendarAdapter(this, cal);
				gridview.setAdapter(adapter);
				TextView title = findViewById(R.id.title);
				title.setText(DateFormat.format("MMMM yyyy", cal));
				Utils.GridUtils.setDynamicHeight(gridview);

			}

		} else if (tag == "scheduler") {
			if (result == Constant.API_RESULT.SUCCESS) {
				if (objList == null) {
					objList = new ArrayList<>();
				}
				// Appends rather than replaces, so each successful reply adds its entries to
				// objList.
				objList.addAll(schedulerAPI.objList);
				calledNetwork = true;
				Utils.print("=========== Calender Base Activity SCHEDULER_LIST_API >>>>> " + schedulerAPI.objList.size());

			}
		}
	}


	/**
	 * For 9:05 on month index 3, day 7 this gives "Event of 09:05 4/7".
	 */
	protected String getEventTitle(Calendar time) {
		return String.format("Event of %02d:%02d %s/%d", time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), time.get(Calendar.MONTH) + 1, time.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * Lets subclasses reach the WeekView set up here.
	 */
	public WeekView getWeekView() {
		return mWeekView;
	}

	@Override
	public void onEventLongPress(WeekViewEvent event, RectF eventRect) {
	}

	@Override
	public void onEmptyViewLongPress(Calendar time) {
	}


	/**
	 * names and calIds share indexes, so the tapped row's position picks the calendar id; the
	 * local adapter here leaves the grid's adapter field untouched.
	 */
	private void openDialogSync(ArrayList<Integer> calIds, ArrayList<String> names) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("Sync With Account");
		View customView = LayoutInflater.from(this).inflate(R.layout.dailog_sync, null, false);
		ListView listView = customView.findViewById(R.id.syncList);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_row, R.id.txtspinner, names);
		listView.setAdapter(adapter);

		dialog.setView(customView);
		final AlertDialog alerDailog = dialog.show();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				alerDailog.dismiss();
				// Shown before the sync; addEventInGoogleCal dismisses it when done or when it
				// catches an IllegalArgumentException.
				Utils.showProgressDailog(CalenderBaseActivity.this);
				addEventInGoogleCal(calIds.get(position));
			}
		});
	}

	/**
	 * True when an events row has this _id as its id, whatever its calendar.
	 */
	public boolean isEventInCal(String cal_meeting_id) {

		ContentResolver resolver = getContentResolver();
		Cursor cursor = resolver.query(Uri.parse("content://com.android.calendar/events"),
				new String[]{"_id"},
				" _id = ? ",
				new String[]{cal_meeting_id},
				null);
		boolean found = cursor.moveToFirst();
		cursor.close();
		return found;
	}

	/**
	 * Queries event instances between startMillis and endMillis with the trimmed title as the
	 * search term; any row returns true.
	 */
	private Boolean eventAlreadyExists(long startMillis, long endMillis, String eventTitle) {
		String[] proj =
				new String[]{
						CalendarContract.Instances._ID,
						CalendarContract.Instances.BEGIN,
						CalendarContract.Instances.END,
						CalendarContract.Instances.EVENT_ID};
		Cursor cursor = CalendarContract.Instances.query(getContentResolver(), proj, startMillis, endMillis, eventTitle.trim());
		Utils.print("====eventAlreadyExists ======== >>> " + startMillis + "::" + endMillis + "::" + eventTitle + "::" + cursor.getCount());

		return cursor.getCount() > 0 ? true : false;
	}

	/**
	 * Writes every schedulerAPI.objList task into calendar calId: a task whose calendarTaskid is
	 * already an event row is updated in place; otherwise it is inserted and its new id recorded
	 * in objBean and jsonArray. After the loop jsonArray goes to the server through callApi(4),
	 * even when it is empty because every task was an update.
	 */
	private void addEventInGoogleCal(int calId) {

		try {
			for (int i = 0; i < schedulerAPI.objList.size(); i++) {
				SchedulerListResult objBean = schedulerAPI.objList.get(i);

				ContentValues event = new ContentValues();
				event.put(CalendarContract.Events.CALENDAR_ID, calId);
				event.put(CalendarContract.Events.TITLE, objBean.tasktitle);
				event.put(CalendarContract.Events.DESCRIPTION, objBean.taskDescription);
				// Location is always empty.
				event.put(CalendarContract.Events.EVENT_LOCATION, "");

				// Date and time are joined by a space and parsed with the pattern MM-dd-yyyy
				// kk:mm:ss, where kk counts hours 1 to 24; getTime() gives the milliseconds that
				// DTSTART and DTEND store.
				event.put(CalendarContract.Events.DTSTART, Utils.convertStringToDate((objBean.getStartdate().trim() + " " + objBean.getStartTime().trim()), "MM-dd-yyyy kk:mm:ss").getTime());
				event.put(CalendarContract.Events.DTEND, Utils.convertStringToDate((objBean.getEnddate().trim() + " " + objBean.getEndTime().trim()), "MM-dd-yyyy kk:mm:ss").getTime());
				// ALL_DAY 0 means a timed event, STATUS 1 is the confirmed status, and HAS_ALARM 1
				// marks reminders.
				event.put(CalendarContract.Events.ALL_DAY, 0);
				event.put(CalendarContract.Events.STATUS, 1);
				event.put(CalendarContract.Events.HAS_ALARM, 1);

				if (isEventInCal(String.valueOf(objBean.calendarTaskid))) {
					// The update touches only that id within calId.
					String where = CalendarContract.Events._ID + " =" + objBean.calendarTaskid + " and " + CalendarContract.Events.CALENDAR_ID + "=" + calId;
					// Requires permission to WRITE_CALENDAR
					if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
						// Without WRITE_CALENDAR the whole sync stops here, with no callApi(4) and
						// no progress dismissal.
						return;
					}

					getContentResolver().update(CalendarContract.Events.CONTENT_URI, event, where, null);
				} else {
					// Inserts into the calendar provider need an event time zone, so the device
					// default is set; updates keep the stored one.
					event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

					Uri newEvent = getContentResolver().insert(Uri.parse("content://com.android.calendar/events"), event);

					// The returned URI ends in the new event's row id.
					long id = Long.parseLong(newEvent.getLastPathSegment());
					// The cast keeps only the low 32 bits of the id.
					objBean.calendarTaskid = (int) id;
					try {
						// Each entry pairs the server taskid and tempID with the new
						// calendar_taskid.
						jsonArray.put(new JSONObject().put("taskid", objBean.taskId).
								put("calendar_taskid", id).
								put("tempID", objBean.tempID));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			// jsonArray holds only the inserted events.
			callApi(4, "", "");
			Utils.dismissProgressDailog();
		} catch (IllegalArgumentException e) {

			System.out.println(e.getMessage());
			e.printStackTrace();
			// The events inserted before the failure still get their ids sent.
			callApi(4, "", "");
			Utils.dismissProgressDailog();
		}
	}

	/**
	 * True when at least one of READ_CALENDAR or WRITE_CALENDAR is granted.
	 */
	private boolean checkPermission() {
		int resultReadCalendar = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR);
		int resultWriteCalendar = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR);
		return (resultReadCalendar == PackageManager.PERMISSION_GRANTED || resultWriteCalendar == PackageManager.PERMISSION_GRANTED);
	}

	private void requestPermission(View view) {

		// The rationale check uses READ_CALENDAR only; when it applies, only a Snackbar is shown
		// and no request is made.
		if (ActivityCompat.shouldShowRequestPermissionRationale(CalenderBaseActivity.this, Manifest.permission.READ_CALENDAR)) {
			Snackbar.make(view, getResources().getString(R.string.gallery_image_Permission_Allow), Snackbar.LENGTH_SHORT).show();
		} else {
			ActivityCompat.requestPermissions(CalenderBaseActivity.this,
					new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR},
					PERMISSION_REQUEST_CODE);
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case PERMISSION_REQUEST_CODE:
				// Only the first result, READ_CALENDAR as requested first, picks the toast; no
				// sync starts here, so btnfabgoogle has to run again.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(this, getResources().getString(R.string.gallery_image_Permission_Granted), Toast.LENGTH_LONG).show();

				} else {
					Toast.makeText(this, getResources().getString(R.string.gallery_image_Permission_Denied), Toast.LENGTH_LONG).show();

				}
				break;
		}
	}


}
