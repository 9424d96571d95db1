/*
 * Shows a list of tasks, one row per TaskListResult, with the title, a formatted due date and an
 * edit icon. getCount reads the caller's list directly, so the rows follow whatever that list
 * holds when the view refreshes. Tapping a row's edit icon opens UpdateTaskActivity with that task
 * as the "TASK_LIST_RESULT" extra, started for a result from the hosting Activity.
 */
package com.melvavia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvavia.Model.TaskListResult;
import com.melvavia.R;
import com.melvavia.activities.UpdateTaskActivity;
import com.melvavia.data.Constant;
import com.melvavia.data.Utils;
import com.melvavia.volley.ResponseListener;

import java.util.List;

public class AdvanceAdapter extends BaseAdapter implements ResponseListener {
    public List<TaskListResult> taskList = null;
    private LayoutInflater inflater = null;
    private Context getContext = null;
    /**
     * Holds the task of the row most recently built, and every getView call overwrites it. For
     * that reason the click handlers look tasks up by tag instead of reading this field.
     */
    TaskListResult taskListResult = null;

    public AdvanceAdapter(Context context, List<TaskListResult> taskList) {
        this.getContext = context;
        this.taskList = taskList;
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
        // Builds each row from scratch: it inflates a new layout on every call and ignores
        // convertView. Any exception is printed, and whatever view exists so far is returned.
        Holder holder = null;
        View holderview = null;
        try {
            holder = new Holder();
            taskListResult = taskList.get(position);
            holderview = inflater.inflate(R.layout.item_raw_list, null);
            holder.tvTask = (TextView) holderview.findViewById(R.id.tvTask);
            holder.tvDueDate = (TextView) holderview.findViewById(R.id.tvDueDate);
            holder.imgEdit = (ImageView) holderview.findViewById(R.id.imgEdit);
            holder.tvTask.setText(taskListResult.getTasktitle());
            holder.tvDueDate.setText(Utils.convertDateStringToString(taskListResult.getDuedate(), "MM-dd-yyyy kk:mm:ss", "MM-dd-yyyy hh:mm aa"));
            // The tag holds the row position, so the click looks up the task in taskList when
            // tapped.
            holder.imgEdit.setTag(position);
            holder.imgEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent updateIntent = new Intent(getContext, UpdateTaskActivity.class);
                    updateIntent.putExtra("TASK_LIST_RESULT", taskList.get(Integer.parseInt(view.getTag().toString())));
                    ((Activity) getContext).startActivityForResult(updateIntent, 500);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return holderview;
    }

    public class Holder {
        TextView tvTask;
        TextView tvDueDate;
        ImageView imgEdit;
    }

    /**
     * Empty: the adapter implements ResponseListener but takes no action on any response.
     */
    @Override
    public void onResponse(String API_tag, Constant.API_RESULT result, Object response) {
    }
}
