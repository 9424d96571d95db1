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

import com.melvavia.Model.PiviByProgressAnalysisDataResult;
import com.melvavia.Model.PiviByProgressAnalysisResult;
import com.melvavia.Model.TaskListResult;
import com.melvavia.R;
import com.melvavia.api.PiviByProgressAnalysisAPI;
import com.melvavia.data.Constant;
import com.melvavia.data.Utils;
import com.melvavia.volley.ResponseListener;

import java.util.ArrayList;

/**
 * Pivi by Progress tab: for the current and the four previous months (oldest first), the number
 * of tasks completed in each zone, and the tasks completed over those months.
 */
public class PiviByProgressFragment extends Fragment implements ResponseListener {
	private PiviByProgressAnalysisAPI piviByProgressAnalysisAPI = null;

	private LayoutInflater inflater;
	private LinearLayout llMonths;
	private TextView tvCompletedTasks;
	private ListView lvCompletedTasks;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		View view = inflater.inflate(R.layout.fragment_pivi_by_progress, container, false);
		llMonths = (LinearLayout) view.findViewById(R.id.llProgressMonths);
		tvCompletedTasks = (TextView) view.findViewById(R.id.tvProgressCompletedTasks);
		lvCompletedTasks = (ListView) view.findViewById(R.id.lvProgressCompletedTasks);

		piviByProgressAnalysisAPI = new PiviByProgressAnalysisAPI(getActivity(), this);
		piviByProgressAnalysisAPI.execute();
		return view;
	}

	@Override
	public void onResponse(String tag, Constant.API_RESULT result, Object obj) {
		if (tag == "pivi_by_progress_analysis") {
			if (result == Constant.API_RESULT.SUCCESS) {
				// One row per month: month, then the completed count of zones 1 to 4 (Grow,
				// Control, Watch, Reduce). A zone without completed tasks has no entry and shows 0.
				llMonths.removeAllViews();
				for (PiviByProgressAnalysisResult month : piviByProgressAnalysisAPI.objList) {
					View row = inflater.inflate(R.layout.row_progress_month, llMonths, false);
					((TextView) row.findViewById(R.id.tvProgressMonth)).setText(Utils.convertDateStringToString(month.date, "yyyy-MM-dd", "MMM yyyy"));
					TextView tvGrow = (TextView) row.findViewById(R.id.tvProgressGrow);
					TextView tvControl = (TextView) row.findViewById(R.id.tvProgressControl);
					TextView tvWatch = (TextView) row.findViewById(R.id.tvProgressWatch);
					TextView tvReduce = (TextView) row.findViewById(R.id.tvProgressReduce);
					tvGrow.setText("0");
					tvControl.setText("0");
					tvWatch.setText("0");
					tvReduce.setText("0");
					for (PiviByProgressAnalysisDataResult zone : month.arrayProgressdata) {
						if (zone.zone.equalsIgnoreCase("1")) {
							tvGrow.setText(zone.total_record);
						} else if (zone.zone.equalsIgnoreCase("2")) {
							tvControl.setText(zone.total_record);
						} else if (zone.zone.equalsIgnoreCase("3")) {
							tvWatch.setText(zone.total_record);
						} else if (zone.zone.equalsIgnoreCase("4")) {
							tvReduce.setText(zone.total_record);
						}
					}
					llMonths.addView(row);
				}

				ArrayList<String> titles = new ArrayList<String>();
				for (TaskListResult task : piviByProgressAnalysisAPI.objListtask) {
					titles.add(task.getTasktitle());
				}
				tvCompletedTasks.setText(String.format(getResources().getString(R.string.progress_completed_tasks), titles.size()));
				lvCompletedTasks.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, titles));
				Utils.ListUtils.setDynamicHeight(lvCompletedTasks);
			}
		}
	}
}
