package com.melvavia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvavia.R;
import com.melvavia.data.Utils;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Cells of the month grid (7 columns, weeks starting on Sunday): blank cells up to the weekday of
 * the 1st, then one cell per day. A cell's date text is the day number, and its date_icon is shown
 * only when that day is in the items. The activity reads both back when a cell is tapped.
 */
public class CalendarAdapter extends BaseAdapter {
	private Context mContext = null;
	private LayoutInflater inflater = null;
	/**
	 * Due days of the month's tasks, two-digit as Utils.pad gives them ("05").
	 */
	private ArrayList<String> items = null;
	private int blankCells;
	private int daysInMonth;

	public CalendarAdapter(Context context, Calendar monthCalendar) {
		this.mContext = context;
		this.inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = new ArrayList<String>();
		// The activity steps this calendar a month at a time, from day 1 as well. Day 1 keeps
		// such a step from running over into the month after (for example 31 January + 1 month).
		monthCalendar.set(Calendar.DAY_OF_MONTH, 1);
		blankCells = monthCalendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		daysInMonth = monthCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	public void setItems(ArrayList<String> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return blankCells + daysInMonth;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Blank cells before the 1st cannot be tapped.
	 */
	@Override
	public boolean isEnabled(int position) {
		return position >= blankCells;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View cellView = inflater.inflate(R.layout.calendar_item, parent, false);
		TextView dayView = (TextView) cellView.findViewById(R.id.date);
		ImageView iconView = (ImageView) cellView.findViewById(R.id.date_icon);

		if (position < blankCells) {
			dayView.setText("");
			iconView.setVisibility(View.GONE);
		} else {
			String day = String.valueOf(position - blankCells + 1);
			dayView.setText(day);
			if (items != null && items.contains(Utils.pad(day))) {
				iconView.setVisibility(View.VISIBLE);
			} else {
				iconView.setVisibility(View.GONE);
			}
		}
		return cellView;
	}
}
