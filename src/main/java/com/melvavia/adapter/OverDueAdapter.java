/*
 * Lists overdue tasks, one row per TaskListResult, showing the title, a formatted due date and an
 * edit icon. The adapter reads the caller's list directly. An edit tap looks the task up by the
 * row position stored in the icon's tag and opens UpdateTaskActivity with it as the
 * "TASK_LIST_RESULT" extra.
 */
package com.melvavia.adapter;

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

public class OverDueAdapter extends BaseAdapter implements ResponseListener {
    public List<TaskListResult> overdueList = null;
    private LayoutInflater inflater = null;
    private Context getContext = null;
    /**
     * Overwritten on each getView call, and only the row being built uses it.
     */
    TaskListResult overDueTaskResult = null;

    public OverDueAdapter(Context context, List<TaskListResult> overdueList) {
        this.getContext = context;
        this.overdueList = overdueList;
        this.inflater = (LayoutInflater) getContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return overdueList.size();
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
            overDueTaskResult = overdueList.get(position);
            holderview = inflater.inflate(R.layout.item_raw_list, null);
            holder.tvTask = (TextView) holderview.findViewById(R.id.tvTask);
            holder.tvDueDate = (TextView) holderview.findViewById(R.id.tvDueDate);
            holder.imgEdit = (ImageView) holderview.findViewById(R.id.imgEdit);
            holder.tvTask.setText(overDueTaskResult.getTasktitle());
            // The input pattern here uses HH for the hour, while the other task lists pass kk.
            // Both are converted to the same display pattern.
            holder.tvDueDate.setText(Utils.convertDateStringToString(overDueTaskResult.getDuedate(), "MM-dd-yyyy HH:mm:ss", "MM-dd-yyyy hh:mm aa"));
            // The tag stores the position, so the click below finds the task that is in
            // overdueList at tap time instead of relying on the shared field.
            holder.imgEdit.setTag(position);
            holder.imgEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent updateIntent = new Intent(getContext, UpdateTaskActivity.class);
                    updateIntent.putExtra("TASK_LIST_RESULT", overdueList.get(Integer.parseInt(view.getTag().toString())));
                    // Started with plain startActivity, so no result comes back and the context is
                    // not cast to Activity.
                    getContext.startActivity(updateIntent);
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
     * Empty body; no response is acted on.
     */
    @Override
    public void onResponse(String API_tag, Constant.API_RESULT result, Object response) {
    }
}
