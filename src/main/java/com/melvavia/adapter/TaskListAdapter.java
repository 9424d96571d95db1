/*
 * Lists tasks with the title, goal title, a formatted due date, priority and impact labels, and
 * edit and delete icons. Data arrives only through addDataList, which appends to the adapter's own
 * list and refreshes the view. The icons pass clicks to the hosting context, which must implement
 * View.OnClickListener, with the row position as their tag.
 */
package com.melvavia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvavia.Model.TaskListResult;
import com.melvavia.R;
import com.melvavia.data.Utils;

import java.util.ArrayList;
import java.util.List;

public class TaskListAdapter extends BaseAdapter {
	/**
	 * Stays null until the first addDataList call. getCount dereferences it, so data must be added
	 * before the list asks for its count.
	 */
	public List<TaskListResult> taskList = null;
	private LayoutInflater inflater = null;
	private Context getContext = null;
	TaskListResult taskListModel = null;

	public TaskListAdapter(Context context) {
		this.getContext = context;
		this.inflater = (LayoutInflater) getContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return taskList.size();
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
			taskListModel = taskList.get(position);
			holderview = inflater.inflate(R.layout.raw_task_list_item, null);
			holder.tvTask = (TextView) holderview.findViewById(R.id.txt_task);
			holder.tvGoal = (TextView) holderview.findViewById(R.id.txt_goal);
			holder.tvDuedate = (TextView) holderview.findViewById(R.id.textValue_DueDate);
			holder.ivEdit = (ImageView) holderview.findViewById(R.id.img_edit);
			holder.ivDelete = (ImageView) holderview.findViewById(R.id.img_delete);
			holder.tvPiority = (TextView) holderview.findViewById(R.id.textValue_Priority);
			holder.tvImpact = (TextView) holderview.findViewById(R.id.textValue_impact);

			holder.tvTask.setText(taskListModel.getTasktitle());
			holder.tvGoal.setText(taskListModel.getGoal_title());
			holder.tvDuedate.setText(Utils.convertDateStringToString(taskListModel.getDuedate(), "MM-dd-yyyy kk:mm:ss", "MM-dd-yyyy hh:mm aa"));

			// Codes "1", "2" and "3" map to HIGH, MEDIUM and LOW; for example, a priority of "2"
			// shows MEDIUM. Any other code leaves the layout's own text in place.
			if (taskListModel.getPrority().equalsIgnoreCase("1")) {
				holder.tvPiority.setText("HIGH");
			} else if (taskListModel.getPrority().equalsIgnoreCase("2")) {
				holder.tvPiority.setText("MEDIUM");
			} else if (taskListModel.getPrority().equalsIgnoreCase("3")) {
				holder.tvPiority.setText("LOW");
			}

			// Impact uses the same three codes and labels as priority.
			if (taskListModel.getImpact().equalsIgnoreCase("1")) {
				holder.tvImpact.setText("HIGH");
			} else if (taskListModel.getImpact().equalsIgnoreCase("2")) {
				holder.tvImpact.setText("MEDIUM");
			} else if (taskListModel.getImpact().equalsIgnoreCase("3")) {
				holder.tvImpact.setText("LOW");
			}

			holder.ivEdit.setTag(position);
			holder.ivEdit.setOnClickListener((View.OnClickListener) getContext);

			holder.ivDelete.setTag(position);
			holder.ivDelete.setOnClickListener((View.OnClickListener) getContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return holderview;
	}

	/**
	 * Appends instead of replacing, so calling it twice with the same tasks shows each task twice.
	 * notifyDataSetChanged makes the attached list redraw with the new count.
	 */
	public void addDataList(ArrayList<TaskListResult> mtaskList) {
		if (taskList == null)
			taskList = new ArrayList<TaskListResult>();

		taskList.addAll(mtaskList);
		notifyDataSetChanged();
	}

	public class Holder {
		TextView tvTask, tvPiority, tvImpact, tvGoal;
		TextView tvDuedate;
		ImageView ivEdit, ivDelete;
	}
}
