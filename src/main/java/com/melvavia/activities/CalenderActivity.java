/*
 * Holds the scheduler events that the base activity fetches and gives the week view only those
 * that start or end in the month it asks for. When a "scheduler" response succeeds, onResponse
 * rebuilds the event list and then tells the week view to reload.
 */
package com.melvavia.activities;

import android.widget.Toast;

import com.alamkanak.weekview.WeekViewEvent;
import com.melvavia.Model.SchedulerListResult;
import com.melvavia.R;
import com.melvavia.data.Constant;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalenderActivity extends CalenderBaseActivity {

	private List<WeekViewEvent> events= new ArrayList<WeekViewEvent>();

    @Override
	public List<? extends WeekViewEvent> onMonthChange(int newYear, int newMonth) {
        List<WeekViewEvent> matchedEvents = new ArrayList<WeekViewEvent>();
        for (WeekViewEvent event : events) {
            if (eventMatches(event, newYear, newMonth)) {
                matchedEvents.add(event);
            }
        }
        return matchedEvents;
	}

	/**
	 * Here month is treated as 1-based while Calendar.MONTH is zero-based, hence the minus one:
	 * for March, month is 3 and Calendar.MONTH is 2.
	 */
	private boolean eventMatches(WeekViewEvent event, int year, int month) {
        return (event.getStartTime().get(Calendar.YEAR) == year && event.getStartTime().get(Calendar.MONTH) == month - 1)
                || (event.getEndTime().get(Calendar.YEAR) == year && event.getEndTime().get(Calendar.MONTH) == month - 1);
    }

	@Override
	public void onResponse(String tag, Constant.API_RESULT result,Object obj) {
        super.onResponse(tag, result, obj);
		if (tag == "scheduler") {
			if (result == Constant.API_RESULT.SUCCESS) {
				// Cleared first so a repeated response replaces the events rather than adding
				// duplicates; entries whose start time is blank are left out.
				events.clear();
				for (SchedulerListResult event : schedulerAPI.objList) {
					if (!event.getStartTime().trim().isEmpty()) {
						events.add(event.toWeekViewEvent());
					}
				}
				getWeekView().notifyDatasetChanged();
			} else {
				Toast.makeText(this,R.string.error_message_schedules, Toast.LENGTH_SHORT).show();
			}
			
		}
	}
}
