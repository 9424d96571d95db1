/*
 * Shows timeline entries in a list widget: each TimeLineResult in eventList becomes one row whose
 * three text fields show its message, created and time values. getCount sizes the list from
 * eventList, and getView builds the row for one position. The ResponseListener callback has an
 * empty body.
 */
package com.melvavia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvavia.Model.TimeLineResult;
import com.melvavia.R;
import com.melvavia.data.Constant;
import com.melvavia.volley.ResponseListener;

import java.util.List;

public class TimeLineAdapter extends BaseAdapter implements ResponseListener{

	/**
	 * Holds the caller's list by reference, not a copy, so the caller's later edits show up once
	 * the widget refreshes. It must not be null, because getCount calls size() on it.
	 */
	public List<TimeLineResult> eventList = null;
	private LayoutInflater inflater = null;
	private Context context=null;
	/**
	 * Overwritten with the current item on every getView call, so it only ever holds the last row
	 * built.
	 */
	TimeLineResult timeLineResult=null;
	public TimeLineAdapter(Context context, List<TimeLineResult> eventList) {
		this.context=context;
		this.eventList = eventList;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	
	@Override
	public int getCount() {
		return eventList.size();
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
	 * Groups the three TextViews looked up in one inflated row.
	 */
	public class Holder {
		TextView tvmessage;
		TextView tvdate;
		TextView tvTime;	
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = null;
		
		try 
		{
			Holder holder = new Holder();
			// The entry is read first, so a position outside the list throws before any row is
			// inflated.
			timeLineResult=eventList.get(position);
			// Each call inflates a new row from the layout, with no parent attached.
			rowView = inflater.inflate(R.layout.raw_activity_log_tab_group_history, null);
			holder.tvmessage = (TextView) rowView.findViewById(R.id.tvDetails);
			holder.tvdate= (TextView) rowView.findViewById(R.id.tvDate);
			holder.tvTime=(TextView) rowView.findViewById(R.id.tvTime);
			
			holder.tvmessage.setText(timeLineResult.message);
			holder.tvdate.setText(timeLineResult.created);
			holder.tvTime.setText(timeLineResult.time);
		
		} catch (Exception e) {
			// Any failure here is printed, and whatever rowView holds at that point is returned.
			e.printStackTrace();
		}
		return rowView;
	}


	@Override
	public void onResponse(String action, Constant.API_RESULT result, Object responseObject) {
		
	}

}
