/*
 * Lists this week's tasks, one row per TaskListResult, with the title, a formatted due date and an
 * edit icon. An edit tap finds the task from the row position stored in the tag. It then opens
 * UpdateTaskActivity with that task, or shows the demotext message if the task id is "Dummy". The
 * adapter reads the caller's list directly, so its rows reflect that list's current contents.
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
import android.widget.Toast;

import com.melvavia.Model.TaskListResult;
import com.melvavia.R;
import com.melvavia.activities.UpdateTaskActivity;
import com.melvavia.data.Constant;
import com.melvavia.data.Utils;
import com.melvavia.volley.ResponseListener;

import java.util.List;

public class ThisWeekAdapter extends BaseAdapter implements ResponseListener {
    public List<TaskListResult> weekList = null;
    private LayoutInflater inflater = null;
    private Context getContext = null;
    /**
     * Reassigned for each row built; the click handler does not use it.
     */
    TaskListResult weekTaskResult = null;

    public ThisWeekAdapter(Context context, List<TaskListResult> weekList) {
        this.getContext = context;
        this.weekList = weekList;
        this.inflater = (LayoutInflater) getContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return weekList.size();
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
            weekTaskResult = weekList.get(position);
            holderview = inflater.inflate(R.layout.item_raw_list, null);
            holder.tvTask = (TextView) holderview.findViewById(R.id.tvTask);
            holder.tvDueDate = (TextView) holderview.findViewById(R.id.tvDueDate);
            holder.imgEdit = (ImageView) holderview.findViewById(R.id.imgEdit);
            holder.tvTask.setText(weekTaskResult.getTasktitle());
            // Uses the same input and display patterns as the other task lists that use kk for the
            // hour.
            holder.tvDueDate.setText(Utils.convertDateStringToString(weekTaskResult.getDuedate(), "MM-dd-yyyy kk:mm:ss", "MM-dd-yyyy hh:mm aa"));
            holder.imgEdit.setTag(position);
            holder.imgEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the task at tap time. Integer.parseInt on the tag works because the
                    // tag is the boxed position set above.
                    TaskListResult clickedTask = weekList.get(Integer.parseInt(view.getTag().toString()));
                    // Demo rows cannot be edited
                    if (clickedTask.getTaskId().equalsIgnoreCase("Dummy")) {
                        // The check above ignores case, so an id of "dummy" or "DUMMY" also counts
                        // as a demo row.
                        Toast.makeText(getContext, getContext.getResources().getString(R.string.demotext), Toast.LENGTH_SHORT).show();
                    } else {
                        Intent updateIntent = new Intent(getContext, UpdateTaskActivity.class);
                        updateIntent.putExtra("TASK_LIST_RESULT", clickedTask);
                        // Started with plain startActivity, so nothing is returned to this screen
                        // when the update finishes.
                        getContext.startActivity(updateIntent);
                    }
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
     * Empty: responses are ignored.
     */
    @Override
    public void onResponse(String API_tag, Constant.API_RESULT result, Object response) {
    }
}
