/*
 * Fills objList with tasks matching the given filters, read from the local TaskBll store or from
 * the "tasklist" endpoint, and then signals the listener. With isCheckOffline and no network it
 * returns the local list. Otherwise it posts the filters and stores each returned task locally.
 * With isCheckOffline it reloads and sorts the filtered local list. Without it, a success clears
 * all local task data first and leaves objList as a new empty list. A request failure falls back
 * to the local list and reports success. The listener gets only a code, so results are read from
 * objList afterwards.
 */
package com.melvavia.api;

import android.app.Activity;
import android.content.Context;

import com.android.volley.VolleyError;
import com.melvavia.Model.TaskListResult;
import com.melvavia.bll.TaskBll;
import com.melvavia.data.Constant;
import com.melvavia.data.Pref;
import com.melvavia.data.Utils;
import com.melvavia.volley.DataResponseListener;
import com.melvavia.volley.ResponseListener;
import com.melvavia.volley.WebInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetTaskDataAPI {

    private Context caller = null;
    private ResponseListener responseListener = null;

    public GetTaskDataAPI(Context _caller, ResponseListener _responseListener) {
        this.caller = _caller;
        this.responseListener = _responseListener;
    }

    /**
     * Per instance, unlike the static goal list. The success and offline paths replace it. A reply
     * whose success is not 1 keeps the previous value, which is null on the first call.
     */
    public ArrayList<TaskListResult> objList = null;

    /**
     * tempGoal filters the local query, while goal is what the server receives. The other filters
     * go to both, and toDate is sent as "to_date".
     */
    public Void execute(final String tempGoal, final String goal, final String zone, final String statusValue, final String type, final String due_date, final String created, final String toDate, final boolean isCheckOffline) {
        try {
            if (isCheckOffline && !Utils.isNetworkAvailable(caller)) {
                // This local list keeps TaskBll's order; only the online path with isCheckOffline
                // applies the duedate sort.
                objList = new ArrayList<>();
                objList.addAll(new TaskBll(caller).taskList(tempGoal, zone, statusValue, type, due_date, created, toDate));
                doCallBack(1, "");
            } else {
                Map<String, String> param = new HashMap<String, String>();
                param.put("user_id", Pref.getStringValue(caller, "User_Id", ""));
                param.put("goal", goal);
                param.put("zone", zone);
                param.put("status", statusValue);
                param.put("type", type);
                param.put("due_date", due_date);
                param.put("to_date", toDate);
                param.put("created", created);

                new WebInterface(caller).MakePostRequest("tasklist", param, new DataResponseListener() {
                    @Override
                    public void onResponse(JSONObject jsonDoc) {
                        int status = -1;
                        String mesg = null;
                        try {
                            status = jsonDoc.getInt("success");
                            mesg = jsonDoc.getString("message");

                            // The list is created only for success 1, so other statuses leave
                            // objList unchanged and report FAIL.
                            if (status == 1) {
                                objList = new ArrayList<TaskListResult>();
                                JSONArray resultArray = jsonDoc.getJSONArray("result");
                                // The clear runs only after "result" has been read, so a reply
                                // lacking that array leaves local tasks untouched.
                                if (!isCheckOffline) {
                                    new TaskBll(caller).deleteAllTaskData();
                                }
                                for (int i = 0; i < resultArray.length(); i++) {
                                    TaskListResult taskListResult = new TaskListResult();
                                    JSONObject taskObj = resultArray.getJSONObject(i);
                                    taskListResult.taskId = taskObj.optString("taskId");
                                    taskListResult.goalid = taskObj.optString("goalid");
                                    taskListResult.tasktitle = taskObj.optString("tasktitle");
                                    taskListResult.taskDescription = taskObj.optString("taskDescription");
                                    taskListResult.prority = taskObj.optString("prority");
                                    taskListResult.impact = taskObj.optString("impact");
                                    taskListResult.duedate = taskObj.optString("duedate");
                                    taskListResult.completiondate = taskObj.optString("completiondate");
                                    taskListResult.goal_title = taskObj.optString("goal_title");
                                    taskListResult.goal_desc = taskObj.optString("goal_desc");
                                    taskListResult.status = taskObj.optString("status");
                                    taskListResult.calTaslID = taskObj.optString("calendar_task_id");
                                    taskListResult.zone = taskObj.optString("zone");
                                    taskListResult.type = taskObj.optString("type");
                                    taskListResult.start_date = taskObj.optString("start_date");
                                    taskListResult.created = taskObj.optString("created");
                                    // The owner is taken from preferences, not from the reply, so
                                    // every stored task is tagged with the current user.
                                    taskListResult.userID = Pref.getStringValue(caller, "User_Id", "");

                                    new TaskBll(caller).insertUpdateOnlineTask(taskListResult);
                                    // local ids come back as "taskId##goalId"
                                    String tempId = new TaskBll(caller).getTempTaskGoalId(taskListResult.taskId);
                                    // For a returned "12##4", tempTaskId becomes 12 and tempGoalId
                                    // 4. A value without "##" throws
                                    // ArrayIndexOutOfBoundsException. That aborts the loop as
                                    // status -1, and tasks already written stay stored.
                                    taskListResult.tempTaskId = Integer.parseInt(tempId.split("##")[0]);
                                    taskListResult.tempGoalId = Integer.parseInt(tempId.split("##")[1]);
                                }
                                if (isCheckOffline) {
                                    // The reload reads the just-stored rows back through the same
                                    // local filters, with tempGoal in place of goal.
                                    objList.addAll(new TaskBll(caller).taskList(tempGoal, zone, statusValue, type, due_date, created, toDate));
                                    //sorting the list by due date
                                    if (objList != null && objList.size() > 0) {
                                        Collections.sort(objList, new Comparator<TaskListResult>() {
                                            public int compare(TaskListResult s1, TaskListResult s2) {
                                                // The text comparison matches date order only for
                                                // fixed-width, year-first values. A null duedate
                                                // throws here and is reported as -1 by the catch
                                                // below.
                                                return s1.duedate.compareToIgnoreCase(s2.duedate);
                                            }
                                        });
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Parse, storage and sort failures all become -1, a silent FAIL with
                            // no toast in this class.
                            status = -1;
                            mesg = "Exception :: " + getClass() + " :: " + "parse" + "() :: " + e.getLocalizedMessage();
                            Utils.print(getClass() + " ::" + "parse" + ":: Exception :: ", e);
                        }
                        doCallBack(status, mesg);
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        // A failed request reports code 1 with the unsorted local list, so the
                        // listener cannot tell it from fresh server data.
                        objList = new ArrayList<>();
                        objList.addAll(new TaskBll(caller).taskList(tempGoal, zone, statusValue, type, due_date, created, toDate));
                        doCallBack(1, "");
                    }
                });
            }
        } catch (Exception e) {
            Utils.print(getClass() + " ::" + "execute" + ":: Exception :: ", e);
            doCallBack(-2,"");
        }
        return null;
    }

    /**
     * Code 1 gives SUCCESS and passes the code as data. Every other code gives FAIL with null and
     * no toast.
     */
    private void doCallBack(final int code, final String mesg) {
        ((Activity) caller).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (code == 1) {
                        responseListener.onResponse("tasklist", Constant.API_RESULT.SUCCESS, code);
                    } else if (code >= 0) {
                        responseListener.onResponse("tasklist", Constant.API_RESULT.FAIL, null);
                    } else if (code < 0) {
                        responseListener.onResponse("tasklist", Constant.API_RESULT.FAIL, null);
                    }
                } catch (Exception e) {
                    Utils.print(getClass() + " ::" + "doCallBack" + ":: Exception :: ", e);
                }
            }
        });
    }
}
