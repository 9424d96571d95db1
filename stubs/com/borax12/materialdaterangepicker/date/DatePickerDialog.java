// Stand-in for com.borax12.materialdaterangepicker.date.DatePickerDialog (MaterialDateRangePicker,
// served by no registry): a dialog that lets a start ("From") and an end ("To") date be picked on
// two android.widget.DatePicker views and, on OK, calls back with both (months 0-based).
package com.borax12.materialdaterangepicker.date;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class DatePickerDialog extends DialogFragment {

    /**
     * Called on OK with the start and the end date; months are 0-11 as in java.util.Calendar.
     */
    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth,
                       int yearEnd, int monthOfYearEnd, int dayOfMonthEnd);
    }

    private OnDateSetListener callBack;
    private int year, monthOfYear, dayOfMonth, yearEnd, monthOfYearEnd, dayOfMonthEnd;
    private boolean autoHighlight;
    private DatePicker startPicker, endPicker;

    /**
     * No field is saved to arguments or a Bundle. A dialog the framework recreates through this
     * constructor therefore has no listener and all dates 0. The library instead saves its
     * selected start and end dates and restores them.
     */
    public DatePickerDialog() {
        // Empty constructor required for a dialog fragment.
    }

    public static DatePickerDialog newInstance(OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth,
                                               int yearEnd, int monthOfYearEnd, int dayOfMonthEnd) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.callBack = callBack;
        dialog.year = year;
        dialog.monthOfYear = monthOfYear;
        dialog.dayOfMonth = dayOfMonth;
        dialog.yearEnd = yearEnd;
        dialog.monthOfYearEnd = monthOfYearEnd;
        dialog.dayOfMonthEnd = dayOfMonthEnd;
        return dialog;
    }

    /**
     * The flag is only stored: the stand-in highlights nothing.
     */
    public void setAutoHighlight(boolean autoHighlight) {
        this.autoHighlight = autoHighlight;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Activity activity = getActivity();

        // Two plain platform DatePicker views, stacked in one scroll view, stand in for the
        // library's own calendar views and its From/To tabs.
        startPicker = new DatePicker(activity);
        startPicker.init(year, monthOfYear, dayOfMonth, null);
        endPicker = new DatePicker(activity);
        endPicker.init(yearEnd, monthOfYearEnd, dayOfMonthEnd, null);

        LinearLayout pickers = new LinearLayout(activity);
        pickers.setOrientation(LinearLayout.VERTICAL);
        pickers.addView(label(activity, "From"));
        pickers.addView(startPicker);
        pickers.addView(label(activity, "To"));
        pickers.addView(endPicker);
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(pickers);

        Button cancel = new Button(activity);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button ok = new Button(activity);
        ok.setText("OK");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    callBack.onDateSet(DatePickerDialog.this,
                            startPicker.getYear(), startPicker.getMonth(), startPicker.getDayOfMonth(),
                            endPicker.getYear(), endPicker.getMonth(), endPicker.getDayOfMonth());
                }
                dismiss();
            }
        });
        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(ok, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(buttons);
        return root;
    }

    private static TextView label(Activity activity, String text) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setPadding(24, 16, 24, 8);
        return view;
    }
}
