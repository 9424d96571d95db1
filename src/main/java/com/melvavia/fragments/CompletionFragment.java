/*
 * Shows the completion analysis. onCreateView inflates the views and starts CompletionAnalysisAPI
 * with this fragment as its listener, and onResponse fills the views from lists kept on that API
 * object. Each completed-month summary becomes a row in llMonths, paired with the open count of
 * the month that has the same start date. Below the months come the completed and open task lists,
 * each with a count header and a list stretched to show every row.
 */
package com.melvavia.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melvavia.Model.CompletionListResult;
import com.melvavia.Model.TaskListResult;
import com.melvavia.R;
import com.melvavia.api.CompletionAnalysisAPI;
import com.melvavia.data.Constant;
import com.melvavia.data.Utils;
import com.melvavia.volley.ResponseListener;

import java.util.ArrayList;

/**
 * Completion tab: for the current and the four previous months (oldest first), the tasks
 * completed in the month and the open tasks due in it, then both task lists.
 */
public class CompletionFragment extends Fragment implements ResponseListener {
	private CompletionAnalysisAPI completionAnalysisAPI = null;

	private LayoutInflater inflater;
	private LinearLayout llMonths;
	private TextView tvCompletedTasks, tvOpenTasks;
	private ListView lvCompletedTasks, lvOpenTasks;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		View view = inflater.inflate(R.layout.fragment_completion, container, false);
		llMonths = (LinearLayout) view.findViewById(R.id.llCompletionMonths);
		tvCompletedTasks = (TextView) view.findViewById(R.id.tvCompletionCompletedTasks);
		tvOpenTasks = (TextView) view.findViewById(R.id.tvCompletionOpenTasks);
		lvCompletedTasks = (ListView) view.findViewById(R.id.lvCompletionCompletedTasks);
		lvOpenTasks = (ListView) view.findViewById(R.id.lvCompletionOpenTasks);

		// The API keeps its parsed results in its own fields, so the reference is kept for
		// onResponse to read.
		completionAnalysisAPI = new CompletionAnalysisAPI(getActivity(), this);
		completionAnalysisAPI.execute();
		return view;
	}

	@Override
	public void onResponse(String tag, Constant.API_RESULT result, Object obj) {
		// A FAIL result leaves the views as they were inflated.
		if (tag == "taskcompletionanalysis") {
			if (result == Constant.API_RESULT.SUCCESS) {
				// The completed summary comes oldest month first, the open one newest first, so
				// the open count is looked up by the month's start date.
				llMonths.removeAllViews();
				for (CompletionListResult completed : completionAnalysisAPI.objListCompleted) {
					// A month with no entry in the open summary shows 0, and when several entries
					// share a start date the last one wins.
					String openCount = "0";
					for (CompletionListResult open : completionAnalysisAPI.objListInCompleted) {
						if (open.start_date.equalsIgnoreCase(completed.start_date)) {
							openCount = open.total_task;
						}
					}
					// llMonths is passed only for layout params and the row is not attached yet;
					// addView attaches it once its texts are set.
					View row = inflater.inflate(R.layout.row_completion_month, llMonths, false);
					((TextView) row.findViewById(R.id.tvCompletionMonth)).setText(Utils.convertDateStringToString(completed.start_date, "yyyy-MM-dd", "MMM yyyy"));
					((TextView) row.findViewById(R.id.tvCompletionCompleted)).setText(completed.total_task);
					((TextView) row.findViewById(R.id.tvCompletionOpen)).setText(openCount);
					llMonths.addView(row);
				}

				// The size of the list fills the number placeholder of the string resource.
				tvCompletedTasks.setText(String.format(getResources().getString(R.string.completion_completed_tasks), completionAnalysisAPI.objListCompletedTask.size()));
				lvCompletedTasks.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, titles(completionAnalysisAPI.objListCompletedTask)));
				// This must come after setAdapter, because setDynamicHeight measures the adapter's
				// rows and does nothing without an adapter.
				Utils.ListUtils.setDynamicHeight(lvCompletedTasks);

				tvOpenTasks.setText(String.format(getResources().getString(R.string.completion_open_tasks), completionAnalysisAPI.objListInCompletedTask.size()));
				lvOpenTasks.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, titles(completionAnalysisAPI.objListInCompletedTask)));
				Utils.ListUtils.setDynamicHeight(lvOpenTasks);
			}
		}
	}

	/**
	 * Gives one title per task, in list order, for the simple list rows.
	 */
	private ArrayList<String> titles(ArrayList<TaskListResult> tasks) {
		ArrayList<String> titles = new ArrayList<String>();
		for (TaskListResult task : tasks) {
			titles.add(task.getTasktitle());
		}
		return titles;
	}
}
