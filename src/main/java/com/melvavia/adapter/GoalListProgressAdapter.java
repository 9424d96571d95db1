/*
 * Lists goals by title, each with a progress bar whose drawable is picked from the goal's color
 * value. The constructor copies the given goals into its own list, so later changes to the
 * caller's list do not reach the adapter.
 */
package com.melvavia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvavia.Model.GoalListResult;
import com.melvavia.R;

import java.util.ArrayList;
import java.util.List;

public class GoalListProgressAdapter extends BaseAdapter {
	public List<GoalListResult> eventList = null;
	private LayoutInflater inflater = null;
	private Context getContext = null;
	GoalListResult goalListModel = null;

	public GoalListProgressAdapter(Context context,
			List<GoalListResult> eventList) {

		this.getContext = context;
		// Because the adapter owns this list, a null argument yields an empty adapter instead of a
		// failure in getCount.
		this.eventList = new ArrayList<GoalListResult>();

		if (eventList != null) {
			this.eventList.addAll(eventList);
		}

		this.inflater = (LayoutInflater) getContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		View holderview = null;
		try {
			holder = new Holder();
			goalListModel = eventList.get(position);

			// A new row is inflated for every position, and convertView is not reused.
			holderview = inflater.inflate(R.layout.list_item_goalprogresss,
					null);
			holder.goalProgress = (ProgressBar) holderview
					.findViewById(R.id.progressBar);
			holder.tvGoalTitle = (TextView) holderview
					.findViewById(R.id.txt_Goal);
			holder.llListview = (LinearLayout) holderview
					.findViewById(R.id.llListview);

			holder.tvGoalTitle.setText(goalListModel.getGoaltitle());

			// Matching ignores case, so "Red", "RED" and "red" all select progress_red. Any other
			// value keeps the bar's drawable from the layout. A null color throws, and the catch
			// absorbs it after the title is already set.
			if (goalListModel.color.equalsIgnoreCase("red")) {
				holder.goalProgress.setProgressDrawable(getContext
						.getResources().getDrawable(R.drawable.progress_red));
			} else if (goalListModel.color.equalsIgnoreCase("yellow")) {
				holder.goalProgress.setProgressDrawable(getContext
						.getResources().getDrawable(R.drawable.progress_yellow));
			} else if (goalListModel.color.equalsIgnoreCase("green")) {
				holder.goalProgress.setProgressDrawable(getContext
						.getResources().getDrawable(R.drawable.progress_green));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return holderview;
	}

	public class Holder {
		TextView tvGoalTitle;
		LinearLayout llListview;
		ProgressBar goalProgress;
	}

}
