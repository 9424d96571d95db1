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

import java.text.DateFormat;
import java.util.Calendar;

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
    private TextView rangeView;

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
     * When true, the dialog shows the whole range picked so far (start to end) under the pickers.
     */
    public void setAutoHighlight(boolean autoHighlight) {
        this.autoHighlight = autoHighlight;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Activity activity = getActivity();

        DatePicker.OnDateChangedListener onChange = new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int y, int m, int d) {
                showRange();
            }
        };
        startPicker = new DatePicker(activity);
        startPicker.init(year, monthOfYear, dayOfMonth, onChange);
        endPicker = new DatePicker(activity);
        endPicker.init(yearEnd, monthOfYearEnd, dayOfMonthEnd, onChange);

        LinearLayout pickers = new LinearLayout(activity);
        pickers.setOrientation(LinearLayout.VERTICAL);
        pickers.addView(label(activity, "From"));
        pickers.addView(startPicker);
        pickers.addView(label(activity, "To"));
        pickers.addView(endPicker);
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(pickers);

        rangeView = label(activity, "");
        rangeView.setVisibility(autoHighlight ? View.VISIBLE : View.GONE);
        showRange();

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
        root.addView(rangeView);
        root.addView(buttons);
        return root;
    }

    private static TextView label(Activity activity, String text) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setPadding(24, 16, 24, 8);
        return view;
    }

    private void showRange() {
        if (rangeView == null || startPicker == null || endPicker == null) {
            return;
        }
        DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
        Calendar start = Calendar.getInstance();
        start.set(startPicker.getYear(), startPicker.getMonth(), startPicker.getDayOfMonth());
        Calendar end = Calendar.getInstance();
        end.set(endPicker.getYear(), endPicker.getMonth(), endPicker.getDayOfMonth());
        rangeView.setText(format.format(start.getTime()) + " - " + format.format(end.getTime()));
    }
}
