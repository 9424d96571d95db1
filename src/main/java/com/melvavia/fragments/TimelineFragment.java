package com.melvavia.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melvavia.R;
import com.melvavia.adapter.TimeLineAdapter;
import com.melvavia.api.TimeLineAPI;
import com.melvavia.data.Constant;
import com.melvavia.volley.ResponseListener;

/**
 * Timeline tab: the user's notifications from the server (message, date, time).
 */
public class TimelineFragment extends Fragment implements ResponseListener {
	private TimeLineAPI timeLineAPI = null;
	private ListView lvTimeline;
	private TextView tvTimelineEmpty;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_timeline, container, false);
		lvTimeline = (ListView) view.findViewById(R.id.lvTimeline);
		tvTimelineEmpty = (TextView) view.findViewById(R.id.tvTimelineEmpty);

		timeLineAPI = new TimeLineAPI(getActivity(), this);
		timeLineAPI.execute();
		return view;
	}

	@Override
	public void onResponse(String tag, Constant.API_RESULT result, Object obj) {
		if (tag == "notification_list") {
			if (result == Constant.API_RESULT.SUCCESS && timeLineAPI.objList.size() > 0) {
				tvTimelineEmpty.setVisibility(View.GONE);
				lvTimeline.setVisibility(View.VISIBLE);
				lvTimeline.setAdapter(new TimeLineAdapter(getActivity(), timeLineAPI.objList));
			} else {
				lvTimeline.setVisibility(View.GONE);
				tvTimelineEmpty.setVisibility(View.VISIBLE);
			}
		}
	}
}
