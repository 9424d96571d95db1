/*
 * Lists calendar tasks, each row showing the goal title, task title, task description and the
 * goal's image fetched by Picasso. Every row plays the listview_top_down animation when it is
 * built. The adapter reads the list handed to the constructor directly.
 */
package com.melvavia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvavia.Model.CalenderTaskListResult;
import com.melvavia.R;
import com.melvavia.data.Constant;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SavedEventsAdapter extends BaseAdapter {
	public List<CalenderTaskListResult> eventList = null;
	private LayoutInflater inflater = null;
	private Context getContext = null;
	CalenderTaskListResult calenderTaskListResult = null;

	public SavedEventsAdapter(Context context,
			List<CalenderTaskListResult> eventList) {

		this.getContext = context;
		this.eventList = eventList;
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
			calenderTaskListResult = eventList.get(position);

			holderview = inflater.inflate(
					R.layout.layout_material_saved_event_item, null);
			holder.mTitle = (TextView) holderview
					.findViewById(R.id.saved_event_title_textView);
			holder.mAbout = (TextView) holderview
					.findViewById(R.id.saved_event_about_textView);
			holder.mTaskDesp = (TextView) holderview
					.findViewById(R.id.saved_event_task_desp_textView);
			holder.mImageView = (ImageView) holderview.findViewById(R.id.saved_event_imageView);

			// mAbout carries the goal title and mTitle carries the task title.
			holder.mAbout.setText(calenderTaskListResult.getGoalTitle());
			holder.mTitle.setText(calenderTaskListResult.getTasktitle());
			holder.mTaskDesp.setText(calenderTaskListResult.getTaskDescription());
			// The image is always requested from Constant.IMAGE_URL joined with the goal image
			// name, with no local-file branch. addgoalcalender shows while loading and on failure.
			Picasso.with(getContext).load(Constant.IMAGE_URL + calenderTaskListResult.getGoalImage()).placeholder(R.drawable.addgoalcalender).error(R.drawable.addgoalcalender).into(holder.mImageView);

			// Because getView builds a fresh row on each call, the animation replays whenever a
			// row is rebuilt, for example when it scrolls back into view. If the animation fails
			// to load, it is skipped instead of started.
			Animation animation = AnimationUtils.loadAnimation(getContext, R.anim.listview_top_down);
			if (holderview != null && animation != null) {
				holderview.startAnimation(animation);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return holderview;
	}

	public class Holder {
		TextView mAbout;
		TextView mTitle;
		TextView mTaskDesp;
		ImageView mImageView;
	}

}
