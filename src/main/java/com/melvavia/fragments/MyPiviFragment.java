package com.melvavia.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melvavia.Model.PieAnalysisResult;
import com.melvavia.R;
import com.melvavia.adapter.AdvanceAdapter;
import com.melvavia.api.MyPiviAnalysisAPI;
import com.melvavia.data.Constant;
import com.melvavia.data.Utils;
import com.melvavia.volley.ResponseListener;

/**
 * MyPivi tab: the open tasks' zone shares (count and percentage per zone) and the open tasks in
 * four groups by type, for one goal or, by default, for all goals.
 */
public class MyPiviFragment extends Fragment implements ResponseListener {
	private MyPiviAnalysisAPI myPiviAnalysisAPI = null;
	private String goalID = "", tempGoalID = "", goalName = "";

	private TextView tvGoalName;
	private TextView tvGrowCount, tvGrowPercent, tvControlCount, tvControlPercent,
			tvWatchCount, tvWatchPercent, tvReduceCount, tvReducePercent;
	private TextView tvTheir, tvMutual, tvYour, tvLowBenefit;
	private ListView lvTheir, lvMutual, lvYour, lvLowBenefit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mypivi, container, false);

		// The arguments may be absent (main screen tabs) or null-valued (TrendActivity started
		// without extras). No temp goal id, the "null" of GoalSpinnerAdapter's "All" entry, or the
		// goal name "All" all mean every goal.
		Bundle args = getArguments();
		if (args != null) {
			goalID = args.getString("GOALID");
			tempGoalID = args.getString("TEMPGOALID");
			goalName = args.getString("GOALNAME");
		}
		if (tempGoalID == null || tempGoalID.trim().isEmpty() || tempGoalID.equalsIgnoreCase("null")
				|| (goalName != null && goalName.equalsIgnoreCase("All"))) {
			tempGoalID = "All";
			goalName = "All";
		}

		tvGoalName = (TextView) view.findViewById(R.id.tvGoalName);
		tvGrowCount = (TextView) view.findViewById(R.id.tvGrowCount);
		tvGrowPercent = (TextView) view.findViewById(R.id.tvGrowPercent);
		tvControlCount = (TextView) view.findViewById(R.id.tvControlCount);
		tvControlPercent = (TextView) view.findViewById(R.id.tvControlPercent);
		tvWatchCount = (TextView) view.findViewById(R.id.tvWatchCount);
		tvWatchPercent = (TextView) view.findViewById(R.id.tvWatchPercent);
		tvReduceCount = (TextView) view.findViewById(R.id.tvReduceCount);
		tvReducePercent = (TextView) view.findViewById(R.id.tvReducePercent);
		tvTheir = (TextView) view.findViewById(R.id.tvTheir);
		tvMutual = (TextView) view.findViewById(R.id.tvMutual);
		tvYour = (TextView) view.findViewById(R.id.tvYour);
		tvLowBenefit = (TextView) view.findViewById(R.id.tvLowBenefit);
		lvTheir = (ListView) view.findViewById(R.id.lvTheir);
		lvMutual = (ListView) view.findViewById(R.id.lvMutual);
		lvYour = (ListView) view.findViewById(R.id.lvYour);
		lvLowBenefit = (ListView) view.findViewById(R.id.lvLowBenefit);

		tvGoalName.setText(String.format(getResources().getString(R.string.mypivi_goal_name), goalName == null ? "" : goalName));
		return view;
	}

	/**
	 * Loads on every resume. AdvanceAdapter's edit starts UpdateTaskActivity from the host
	 * activity (request 500), which does not pass results on to fragments; coming back from it
	 * resumes this fragment, so an updated task shows here.
	 */
	@Override
	public void onResume() {
		super.onResume();
		callApi();
	}

	private void callApi() {
		if (myPiviAnalysisAPI == null) {
			myPiviAnalysisAPI = new MyPiviAnalysisAPI(getActivity(), this);
		}
		myPiviAnalysisAPI.execute(goalID, tempGoalID);
	}

	@Override
	public void onResponse(String tag, Constant.API_RESULT result, Object obj) {
		if (tag == "mypivi_analysis") {
			if (result == Constant.API_RESULT.SUCCESS) {
				// A zone without open tasks has no row, so it shows 0.
				setZone(tvGrowCount, tvGrowPercent, "0", "0");
				setZone(tvControlCount, tvControlPercent, "0", "0");
				setZone(tvWatchCount, tvWatchPercent, "0", "0");
				setZone(tvReduceCount, tvReducePercent, "0", "0");
				for (PieAnalysisResult bean : myPiviAnalysisAPI.objPiviList) {
					if (bean.zone.equalsIgnoreCase("Grow")) {
						setZone(tvGrowCount, tvGrowPercent, bean.count, bean.percentage);
					} else if (bean.zone.equalsIgnoreCase("Control")) {
						setZone(tvControlCount, tvControlPercent, bean.count, bean.percentage);
					} else if (bean.zone.equalsIgnoreCase("Watch")) {
						setZone(tvWatchCount, tvWatchPercent, bean.count, bean.percentage);
					} else if (bean.zone.equalsIgnoreCase("Reduce")) {
						setZone(tvReduceCount, tvReducePercent, bean.count, bean.percentage);
					}
				}

				tvTheir.setText(String.format(getResources().getString(R.string.mypivi_their_benefit), myPiviAnalysisAPI.objAdvanceTheirList.size()));
				tvMutual.setText(String.format(getResources().getString(R.string.mypivi_mutual_benefit), myPiviAnalysisAPI.objAdvanceMutalList.size()));
				tvYour.setText(String.format(getResources().getString(R.string.mypivi_your_benefit), myPiviAnalysisAPI.objAdvanceYourList.size()));
				tvLowBenefit.setText(String.format(getResources().getString(R.string.mypivi_low_benefit), myPiviAnalysisAPI.objLowBenefitList.size()));

				// The adapters get the host activity: their edit starts UpdateTaskActivity from it.
				lvTheir.setAdapter(new AdvanceAdapter(getActivity(), myPiviAnalysisAPI.objAdvanceTheirList));
				lvMutual.setAdapter(new AdvanceAdapter(getActivity(), myPiviAnalysisAPI.objAdvanceMutalList));
				lvYour.setAdapter(new AdvanceAdapter(getActivity(), myPiviAnalysisAPI.objAdvanceYourList));
				lvLowBenefit.setAdapter(new AdvanceAdapter(getActivity(), myPiviAnalysisAPI.objLowBenefitList));
				Utils.ListUtils.setDynamicHeight(lvTheir);
				Utils.ListUtils.setDynamicHeight(lvMutual);
				Utils.ListUtils.setDynamicHeight(lvYour);
				Utils.ListUtils.setDynamicHeight(lvLowBenefit);
			}
		}
	}

	private void setZone(TextView tvCount, TextView tvPercent, String count, String percentage) {
		tvCount.setText(count);
		tvPercent.setText(percentage + "%");
	}
}
