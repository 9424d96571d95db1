package com.melvavia.data;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.melvavia.Model.GoalListResult;
import com.melvavia.Model.TaskListResult;
import com.melvavia.custom.DateSetListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Helpers shared by the screens, the api classes and the Bll classes. Dates are read and written
 * with Locale.US patterns, so digits and AM/PM are the same on every device.
 */
public class Utils {

    private static final String TAG = "PIVI";

    /**
     * The GCM project number registered for the device token (SplashActivity).
     */
    public static final String GCM_SENDER_ID = "000000000000";

    /**
     * The GCM registration id of this device, once registered.
     */
    public static String DEVICE_TOKEN = "";

    private static ProgressDialog progressDialog = null;

    private static HashMap<String, Activity> activities = new HashMap<>();

    public static void print(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void print(String message, Exception e) {
        Log.e(TAG, String.valueOf(message), e);
    }

    /**
     * Shows message as a toast, long when isLong. A null or empty message shows nothing.
     */
    public static void tostMessage(Context context, String message, boolean isLong) {
        if (message == null || message.trim().isEmpty())
            return;
        Toast.makeText(context, message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static String millisToDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    /**
     * Re-formats value from inPattern to outPattern. The parse is lenient and reads only as much of
     * value as inPattern covers. When value cannot be parsed it is returned unchanged.
     */
    public static String convertDateStringToString(String value, String inPattern, String outPattern) {
        try {
            Date date = new SimpleDateFormat(inPattern, Locale.US).parse(value);
            return new SimpleDateFormat(outPattern, Locale.US).format(date);
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * Parses value with pattern. When value cannot be parsed the current time is returned, so the
     * result is never null.
     */
    public static Date convertStringToDate(String value, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(value);
        } catch (Exception e) {
            print("convertStringToDate :: cannot parse " + value + " as " + pattern);
            return new Date();
        }
    }

    /**
     * Two digits at least: 5 gives "05", 12 gives "12".
     */
    public static String pad(int value) {
        if (value >= 10)
            return String.valueOf(value);
        return "0" + value;
    }

    /**
     * A one-digit number text gets a leading zero: "5" gives "05"; other text is returned trimmed.
     */
    public static String pad(String value) {
        value = value.trim();
        if (value.length() == 1)
            return "0" + value;
        return value;
    }

    public static String getTextValue(TextView textView) {
        return textView.getText().toString().trim();
    }

    public static boolean isEmptyText(TextView textView) {
        return getTextValue(textView).isEmpty();
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * Shows the one shared progress dialog over activity, replacing one still showing.
     */
    public static void showProgressDailog(Activity activity) {
        dismissProgressDailog();
        if (activity.isFinishing())
            return;
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Dismisses the shared progress dialog. Nothing happens when none is showing, and a dialog whose
     * activity has already gone is just dropped.
     */
    public static void dismissProgressDailog() {
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception e) {
            print("dismissProgressDailog :: " + e.getMessage());
        } finally {
            progressDialog = null;
        }
    }

    public static void hideKeyBoard(Activity activity, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Remembers an open screen under its name, for closeAllScreens.
     */
    public static void addActivities(String name, Activity activity) {
        activities.put(name, activity);
    }

    /**
     * Finishes every screen registered with addActivities.
     */
    public static void closeAllScreens() {
        for (Activity activity : activities.values()) {
            if (!activity.isFinishing())
                activity.finish();
        }
        activities.clear();
    }

    /**
     * Creates the local database on the first start, or brings it to the current schema version.
     */
    public static void systemUpgrade(Context context) {
        DBHelper db = new DBHelper(context);
        db.getWritableDatabase();
        db.close();
    }

    /**
     * Opens a date picker set to the field's "yyyy-MM-dd" date (today when it holds none) and
     * writes the picked date back as "yyyy-MM-dd".
     */
    public static void setDateTimeField(Activity activity, TextView textView) {
        setDateTimeField(activity, textView, null);
    }

    /**
     * As setDateTimeField(Activity, TextView), then tells listener, when not null, the picked
     * date.
     */
    public static void setDateTimeField(Activity activity, final TextView textView, final DateSetListener listener) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(getTextValue(textView)));
        } catch (ParseException e) {
            // no date in the field yet: the picker starts at today
        }
        new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                textView.setText(year + "-" + pad(monthOfYear + 1) + "-" + pad(dayOfMonth));
                if (listener != null)
                    listener.onDateSet(view, year, monthOfYear, dayOfMonth);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Opens a time picker set to the field's "hh:mm aa" time (now when it holds none) and writes
     * the picked time back as "hh:mm aa", for example "07:30 PM".
     */
    public static void setTimeField(Activity activity, final TextView textView) {
        final SimpleDateFormat format = new SimpleDateFormat("hh:mm aa", Locale.US);
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(format.parse(getTextValue(textView)));
        } catch (ParseException e) {
            // no time in the field yet: the picker starts at now
        }
        new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                Calendar time = Calendar.getInstance();
                time.set(Calendar.HOUR_OF_DAY, hourOfDay);
                time.set(Calendar.MINUTE, minute);
                textView.setText(format.format(time.getTime()));
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false).show();
    }

    /**
     * True when the task date ("yyyy-MM-dd") is on or before the goal's due date ("MM-dd-yyyy");
     * false when it is later or either date cannot be read.
     */
    public static boolean isOnOrBeforeGoalDueDate(String taskDate, String goalDueDate) {
        try {
            Date task = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(taskDate);
            Date goalDue = new SimpleDateFormat("MM-dd-yyyy", Locale.US).parse(goalDueDate);
            return !task.after(goalDue);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Position of the goal titled goalTitle in goalList, or 0 when no goal has that title.
     */
    public static int indexOfGoalTitle(List<GoalListResult> goalList, String goalTitle) {
        for (int i = 0; i < goalList.size(); i++) {
            if (goalList.get(i).getGoaltitle().equals(goalTitle))
                return i;
        }
        return 0;
    }

    /**
     * The days of the month ("dd", for example "05") on which the tasks are due. Their due dates
     * are "MM-dd-yyyy".
     */
    public static ArrayList<String> dueDays(ArrayList<TaskListResult> taskList) {
        ArrayList<String> days = new ArrayList<>();
        for (TaskListResult task : taskList) {
            days.add(convertDateStringToString(task.duedate, "MM-dd-yyyy", "dd"));
        }
        return days;
    }

    public static class ListUtils {
        /**
         * Sets the list's height to the height of all its rows, so it shows them all inside a
         * scrolling screen.
         */
        public static void setDynamicHeight(ListView listView) {
            ListAdapter adapter = listView.getAdapter();
            if (adapter == null)
                return;
            int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
            int height = 0;
            for (int i = 0; i < adapter.getCount(); i++) {
                View item = adapter.getView(i, null, listView);
                item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                height += item.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0)
                    + listView.getPaddingTop() + listView.getPaddingBottom();
            listView.setLayoutParams(params);
            listView.requestLayout();
        }
    }

    public static class GridUtils {
        /**
         * Sets the grid's height to the height of all its rows (the tallest cell of each row).
         */
        public static void setDynamicHeight(GridView gridView) {
            ListAdapter adapter = gridView.getAdapter();
            if (adapter == null)
                return;
            int columns = gridView.getNumColumns();
            if (columns <= 0) {
                // not laid out yet: a measure pass at the screen's width settles the column count
                int screenWidth = gridView.getResources().getDisplayMetrics().widthPixels;
                gridView.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                columns = Math.max(gridView.getNumColumns(), 1);
            }
            int widthSpec = View.MeasureSpec.makeMeasureSpec(gridView.getWidth() / columns, View.MeasureSpec.UNSPECIFIED);
            int height = 0;
            int rows = 0;
            for (int i = 0; i < adapter.getCount(); i += columns) {
                int rowHeight = 0;
                for (int j = i; j < i + columns && j < adapter.getCount(); j++) {
                    View item = adapter.getView(j, null, gridView);
                    item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    rowHeight = Math.max(rowHeight, item.getMeasuredHeight());
                }
                height += rowHeight;
                rows++;
            }
            ViewGroup.LayoutParams params = gridView.getLayoutParams();
            params.height = height + gridView.getVerticalSpacing() * Math.max(rows - 1, 0)
                    + gridView.getPaddingTop() + gridView.getPaddingBottom();
            gridView.setLayoutParams(params);
            gridView.requestLayout();
        }
    }
}
