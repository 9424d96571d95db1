/*
 * Fills a list with goals, each row showing the title, task count, due date and a goal image, plus
 * edit and delete icons. The image comes from the server or from local storage, depending on the
 * stored name. Both icons hand their clicks to the hosting context, which must implement
 * View.OnClickListener. Each icon carries the row position as its tag, so that handler can tell
 * which goal was tapped.
 */
package com.melvavia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvavia.Model.GoalListResult;
import com.melvavia.R;
import com.melvavia.data.Constant;
import com.melvavia.volley.ResponseListener;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class GoalListAdapter extends BaseAdapter implements
		ResponseListener {
	public List<GoalListResult> eventList = null;
	private LayoutInflater inflater = null;
	private Context getContext = null;
	/**
	 * Reused by every getView call for the goal being bound, so it only holds the latest row's
	 * goal.
	 */
	GoalListResult goalListModel = null;

	public GoalListAdapter(Context context, List<GoalListResult> eventList) {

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
			goalListModel = eventList.get(position);

			holderview = inflater.inflate(R.layout.raw_goal_list_item, null);

			holder.tvGoal = (TextView) holderview.findViewById(R.id.txt_Goal);
			holder.tvTask = (TextView) holderview.findViewById(R.id.textValue_taskCount);
			holder.tvDuedate = (TextView) holderview.findViewById(R.id.textValue_DueDate);
			holder.ivEdit = (ImageView) holderview.findViewById(R.id.img_edit);
			holder.ivDelete = (ImageView) holderview.findViewById(R.id.img_delete);
			holder.ivGoal = (ImageView) holderview.findViewById(R.id.img_goal);

			holder.tvGoal.setText(goalListModel.getGoaltitle());
			holder.tvTask.setText(goalListModel.getTaskcount());
			holder.tvDuedate.setText(goalListModel.getDuedate());
			// A bare file name is a server image; anything with a path is a local file
			if(!goalListModel.getGoal_image().trim().isEmpty() && !goalListModel.getGoal_image().trim().contains("/")){
				// For example, a name like goal1.png loads Constant.IMAGE_URL + "goal1.png". A
				// value containing a slash, or an empty name, is opened as a File instead. Both
				// branches show profile_icon while loading and on error.
				Picasso.with(getContext).load(Constant.IMAGE_URL +  goalListModel.getGoal_image()).placeholder(R.drawable.profile_icon).error(R.drawable.profile_icon).into(holder.ivGoal);
			} else {
				Picasso.with(getContext).load(new File(goalListModel.getGoal_image())).placeholder(R.drawable.profile_icon).error(R.drawable.profile_icon).into(holder.ivGoal);
			}

			holder.ivEdit.setTag(position);
			// If the context does not implement View.OnClickListener, this cast throws
			// ClassCastException. The catch below absorbs it, and the row is returned with its
			// text set but no click handling.
			holder.ivEdit.setOnClickListener((View.OnClickListener) getContext);

			holder.ivDelete.setTag(position);
			holder.ivDelete.setOnClickListener((View.OnClickListener) getContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return holderview;
	}

	public class Holder {
		TextView tvGoal, tvTask, tvDuedate;
		ImageView ivEdit, ivDelete,ivGoal;
	}

	@Override
	public void onResponse(String response_Type, Constant.API_RESULT response,
			Object serverResult) {
		
	}

}
