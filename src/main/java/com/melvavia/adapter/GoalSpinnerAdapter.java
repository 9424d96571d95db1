/*
 * Supplies goal titles to a spinner, one text row per goal. getItem returns the GoalListResult
 * itself, so a selection gives the caller the goal and its id directly.
 */
package com.melvavia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvavia.Model.GoalListResult;
import com.melvavia.R;
import com.melvavia.activities.AddTaskActivity;
import com.melvavia.activities.UpdateTaskActivity;

import java.util.List;

public class GoalSpinnerAdapter extends BaseAdapter {
	public List<GoalListResult> eventList = null;
	private LayoutInflater inflater = null;
	private Context getContext = null;
	GoalListResult goalListModel = null;

	public GoalSpinnerAdapter(Context context, List<GoalListResult> eventList) {

		this.getContext = context;
		this.eventList = eventList;

		// Outside the task screens, offer an "All" entry as a filter
		if (!(context instanceof AddTaskActivity) && !(context instanceof UpdateTaskActivity)) {
			// The entry goes into the caller's own list at index 0 with goal id "-1", shifting
			// every real goal down by one. Building a second adapter over the same list adds a
			// second "All".
			goalListModel = new GoalListResult();
			goalListModel.setGoaltitle("All");
			goalListModel.setGoalId("-1");
			this.eventList.add(0, goalListModel);
		}

		this.inflater = (LayoutInflater) getContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return eventList.size();
	}

	@Override
	public Object getItem(int position) {
		return eventList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * BaseAdapter's default drop-down view calls this method, so the closed spinner and its open
	 * list share the spinner_row layout.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		View holderview = null;
		try {
			holder = new Holder();
			goalListModel = eventList.get(position);

			holderview = inflater.inflate(R.layout.spinner_row, null);

			holder.tvGoal = (TextView) holderview.findViewById(R.id.txtspinner);
			holder.tvGoal.setText(goalListModel.getGoaltitle());

		} catch (Exception e) {
			e.printStackTrace();
		}
		return holderview;
	}

	public class Holder {
		TextView tvGoal;
	}

}
