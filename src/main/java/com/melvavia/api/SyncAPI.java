/*
 * Pushes locally stored offline changes to the server in one "sync" request. execute reads pending
 * goals and tasks for flags 1, 2 and 3, pending user updates (flag 2) and pending notifications
 * (flag 1). It packs them into one JSON document with Add, Update and Delete arrays under
 * pivi_goal, pivi_task, pivi_users and pivi_notification, then posts it as the single form field
 * "syncvalue". The reply's result entries point back into the same lists by 1-based index, so the
 * matching local rows can be marked as synced. That is why the lists are fields that the callback
 * reads after execute returns.
 */
package com.melvavia.api;

import android.content.Context;

import com.android.volley.VolleyError;
import com.melvavia.Model.GetUserInfoResult;
import com.melvavia.Model.GoalListResult;
import com.melvavia.Model.TaskListResult;
import com.melvavia.Model.TimeLineResult;
import com.melvavia.bll.CommonBll;
import com.melvavia.bll.GoalBll;
import com.melvavia.bll.TaskBll;
import com.melvavia.bll.UserBll;
import com.melvavia.data.Constant;
import com.melvavia.data.Pref;
import com.melvavia.data.Utils;
import com.melvavia.volley.DataResponseListener;
import com.melvavia.volley.ResponseListener;
import com.melvavia.volley.WebInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncAPI {
    private Context caller;
    private ResponseListener responseListener;
    /**
     * These lists are rebuilt at the start of every execute. A response callback always reads
     * whatever lists were built most recently.
     */
    ArrayList<GoalListResult> objInsertedGoalList = null, objUpdatedGoalList = null, objDeletedGoalList = null;
    ArrayList<TaskListResult> objInsertedTaskList = null, objUpdatedTaskList = null, objDeletedTaskList = null;
    ArrayList<GetUserInfoResult> objUpdatesPiviUserList = null;
    ArrayList<TimeLineResult> objInsertedNotificationList = null;

    public SyncAPI(Context _caller, ResponseListener _responseListener) {
        this.caller = _caller;
        this.responseListener = _responseListener;
    }

    /**
     * Returns null immediately, and the outcome is reported later through doCallBack. Any
     * exception while reading local data or building the JSON is reported as code -2, a silent
     * FAIL. For example, a task whose goalid is null throws at isEmpty and ends up here.
     */
    public Void execute() {
        Map<String, String> map;
        try {
            objInsertedGoalList = new ArrayList<>();
            objUpdatedGoalList = new ArrayList<>();
            objDeletedGoalList = new ArrayList<>();

            // The argument picks a pending group. The response handler matches action 1 to this
            // list, action 2 to the next, and action 3 to the deleted list.
            objInsertedGoalList.addAll(new GoalBll(caller).getofflineGoalList(1));
            objUpdatedGoalList.addAll(new GoalBll(caller).getofflineGoalList(2));
            objDeletedGoalList.addAll(new GoalBll(caller).getofflineGoalList(3));

            objInsertedTaskList = new ArrayList<>();
            objUpdatedTaskList = new ArrayList<>();
            objDeletedTaskList = new ArrayList<>();

            objInsertedTaskList.addAll(new TaskBll(caller).getofflineTaskList(1));
            objUpdatedTaskList.addAll(new TaskBll(caller).getofflineTaskList(2));
            objDeletedTaskList.addAll(new TaskBll(caller).getofflineTaskList(3));

            objUpdatesPiviUserList = new ArrayList<>();
            objUpdatesPiviUserList.addAll(new UserBll(caller).getOfflineUser(2));

            objInsertedNotificationList = new ArrayList<>();
            objInsertedNotificationList.addAll(new CommonBll(caller).getOfflineNotification(1));

            // Everything pending goes into this one object. Empty groups still produce empty
            // arrays, so every key is always present in the request.
            JSONObject mainJsonObj = new JSONObject();

            //Goal Structure........
            JSONObject piviGoal = new JSONObject();
            JSONArray addGoalArray = new JSONArray();
            if (objInsertedGoalList != null && objInsertedGoalList.size() > 0) {
                for (int i = 0; i < objInsertedGoalList.size(); i++) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("user_id", objInsertedGoalList.get(i).userID);
                    jsonObject.put("goaltitle", objInsertedGoalList.get(i).goaltitle);
                    jsonObject.put("goalDescription", objInsertedGoalList.get(i).goalDescription);
                    jsonObject.put("duedate", objInsertedGoalList.get(i).duedate);
                    jsonObject.put("CompleteStatus", objInsertedGoalList.get(i).goalcompletiontype);
                    jsonObject.put("completiondate", objInsertedGoalList.get(i).completiondate);
                    jsonObject.put("goal_image", objInsertedGoalList.get(i).goal_image);
                    jsonObject.put("measured", objInsertedGoalList.get(i).measured);
                    jsonObject.put("created", objInsertedGoalList.get(i).createdDate);
                    // index is the position i + 1, which the server echoes back. With two new
                    // goals, the first gets index 1 and the second index 2, and a reply index of 2
                    // resolves to objInsertedGoalList.get(1).
                    jsonObject.put("index", i + 1);
                    addGoalArray.put(jsonObject);
                }
            }
            piviGoal.put("Add", addGoalArray);

            JSONArray updateGoalArray = new JSONArray();
            if (objUpdatedGoalList != null && objUpdatedGoalList.size() > 0) {
                for (int i = 0; i < objUpdatedGoalList.size(); i++) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("user_id", objUpdatedGoalList.get(i).userID);
                    jsonObject.put("goal_id", objUpdatedGoalList.get(i).goalId);
                    jsonObject.put("goaltitle", objUpdatedGoalList.get(i).goaltitle);
                    jsonObject.put("goalDescription", objUpdatedGoalList.get(i).goalDescription);
                    jsonObject.put("duedate", objUpdatedGoalList.get(i).duedate);
                    jsonObject.put("CompleteStatus", objUpdatedGoalList.get(i).goalcompletiontype);
                    jsonObject.put("completiondate", objUpdatedGoalList.get(i).completiondate);
                    // Updated goals always send an empty goal_image. No created field is included
                    // here, unlike the Add entries.
                    jsonObject.put("goal_image","");
                    jsonObject.put("measured", objUpdatedGoalList.get(i).measured);
                    jsonObject.put("index", i + 1);
                    updateGoalArray.put(jsonObject);
                }
            }
            piviGoal.put("Update", updateGoalArray);

            // Delete entries carry only the goal id and no index. A reply for a delete is still
            // resolved by position in objDeletedGoalList.
            JSONArray DeleteGoalArray = new JSONArray();
            if (objDeletedGoalList != null && objDeletedGoalList.size() > 0) {
                for (int i = 0; i < objDeletedGoalList.size(); i++) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("goal_id", objDeletedGoalList.get(i).goalId);
                    DeleteGoalArray.put(jsonObject);
                }
            }
            piviGoal.put("Delete", DeleteGoalArray);
            mainJsonObj.put("pivi_goal", piviGoal);


            //Task Structure........
            JSONObject piviTask = new JSONObject();
            JSONArray addTaskArray = new JSONArray();
            if (objInsertedTaskList != null && objInsertedTaskList.size() > 0) {
                for (int i = 0; i < objInsertedTaskList.size(); i++) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("user_id", objInsertedTaskList.get(i).userID);
                    // An empty goal id is sent as "0". For example, a task with goalid "" goes out
                    // with goal_id "0", and one with "12" goes out unchanged.
                    jsonObject.put("goal_id", objInsertedTaskList.get(i).goalid.isEmpty() ? "0" : objInsertedTaskList.get(i).goalid);
                    jsonObject.put("tasktitle", objInsertedTaskList.get(i).tasktitle);
                    jsonObject.put("taskDescription", objInsertedTaskList.get(i).taskDescription);
                    jsonObject.put("start_date", objInsertedTaskList.get(i).start_date);
                    jsonObject.put("duedate", objInsertedTaskList.get(i).duedate);
                    jsonObject.put("impact", objInsertedTaskList.get(i).impact);
                    jsonObject.put("priority", objInsertedTaskList.get(i).prority);
                    jsonObject.put("zone", objInsertedTaskList.get(i).zone);
                    jsonObject.put("type", objInsertedTaskList.get(i).type);
                    jsonObject.put("completiondate", objInsertedTaskList.get(i).completiondate);
                    jsonObject.put("created", objInsertedTaskList.get(i).created);
                    jsonObject.put("goal_title", objInsertedTaskList.get(i).goal_title);
                    jsonObject.put("index", i + 1);
                    addTaskArray.put(jsonObject);
                }
            }
            piviTask.put("Add", addTaskArray);

            JSONArray updateTaskArray = new JSONArray();
            if (objUpdatedTaskList != null && objUpdatedTaskList.size() > 0) {
                for (int i = 0; i < objUpdatedTaskList.size(); i++) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("task_id", objUpdatedTaskList.get(i).taskId);
                    jsonObject.put("user_id", objUpdatedTaskList.get(i).userID);
                    jsonObject.put("goal_id", objUpdatedTaskList.get(i).goalid.isEmpty() ? "0" : objUpdatedTaskList.get(i).goalid);
                    jsonObject.put("tasktitle", objUpdatedTaskList.get(i).tasktitle);
                    jsonObject.put("taskDescription", objUpdatedTaskList.get(i).taskDescription);
                    jsonObject.put("start_date", objUpdatedTaskList.get(i).start_date);
                    jsonObject.put("duedate", objUpdatedTaskList.get(i).duedate);
                    jsonObject.put("impact", objUpdatedTaskList.get(i).impact);
                    jsonObject.put("priority", objUpdatedTaskList.get(i).prority);
                    jsonObject.put("zone", objUpdatedTaskList.get(i).zone);
                    jsonObject.put("type", objUpdatedTaskList.get(i).type);
                    jsonObject.put("completiondate", objUpdatedTaskList.get(i).completiondate);
                    jsonObject.put("goal_title", objUpdatedTaskList.get(i).goal_title);
                    jsonObject.put("index", i + 1);
                    // status is sent only for updated tasks, not for new ones.
                    jsonObject.put("status", objUpdatedTaskList.get(i).status);
                    updateTaskArray.put(jsonObject);
                }
            }
            piviTask.put("Update", updateTaskArray);

            JSONArray deleteTaskArray = new JSONArray();
            if (objDeletedTaskList != null && objDeletedTaskList.size() > 0) {
                for (int i = 0; i < objDeletedTaskList.size(); i++) {
                    JSONObject jsonObject = new JSONObject();
                    // Deleted tasks use the key "id", not "task_id" as in the Update entries.
                    jsonObject.put("id", objDeletedTaskList.get(i).taskId);
                    deleteTaskArray.put(jsonObject);
                }
            }
            piviTask.put("Delete", deleteTaskArray);
            mainJsonObj.put("pivi_task", piviTask);


            //User Structure
            JSONObject piviUser = new JSONObject();

            JSONArray updateUserArray = new JSONArray();
            if (objUpdatesPiviUserList != null && objUpdatesPiviUserList.size() > 0) {
                for (int i = 0; i < objUpdatesPiviUserList.size(); i++) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("userid", objUpdatesPiviUserList.get(i).userID);
                    jsonObject.put("emailId", objUpdatesPiviUserList.get(i).emailId);
                    jsonObject.put("Firstname", objUpdatesPiviUserList.get(i).Firstname);
                    jsonObject.put("lastName", objUpdatesPiviUserList.get(i).lastName);
                    jsonObject.put("Password", objUpdatesPiviUserList.get(i).password);
                    jsonObject.put("device_type", "2");
                    // Each user update also carries device_type 2 and the stored device token,
                    // with "" when no token is saved, the same fields the signup request sends.
                    jsonObject.put("token", Pref.getStringValue(caller, "DeviceToken",""));
                    jsonObject.put("Profilepic", objUpdatesPiviUserList.get(i).profilePic);
                    jsonObject.put("index", i + 1);
                    updateUserArray.put(jsonObject);
                }
            }
            piviUser.put("Update", updateUserArray);
            mainJsonObj.put("pivi_users", piviUser);


            //Notification Structure
            JSONObject piviNotification = new JSONObject();
            JSONArray addNotiArray = new JSONArray();
            if (objInsertedNotificationList != null && objInsertedNotificationList.size() > 0) {
                for (int i = 0; i < objInsertedNotificationList.size(); i++) {
                    JSONObject jsonObject = new JSONObject();
                    // Notification entries carry no index. Any reply entry outside types 1 to 3
                    // clears every local notification instead of marking them one by one.
                    jsonObject.put("userid", objInsertedNotificationList.get(i).user_id);
                    jsonObject.put("message", objInsertedNotificationList.get(i).message);
                    jsonObject.put("created", objInsertedNotificationList.get(i).created);
                    addNotiArray.put(jsonObject);
                }
            }
            piviNotification.put("Add", addNotiArray);
            mainJsonObj.put("pivi_notification", piviNotification);


            map = new HashMap<>();
            // The whole document travels as one JSON string in a form field, not as a JSON body.
            map.put("syncvalue", mainJsonObj.toString());

            new WebInterface(caller).MakePostRequest("sync", map, new DataResponseListener() {
                @Override
                public void onResponse(JSONObject jsonDoc) {
                    // Stays at -1 if the reply lacks "success" or "message", so a malformed reply
                    // fails silently.
                    int status = -1;
                    String mesg = null;
                    try {
                        status = jsonDoc.getInt("success");
                        mesg = jsonDoc.getString("message");
                        if (status == 1) {
                            // Reply entries are handled one at a time in order. If a later entry
                            // throws, the changes already applied to earlier entries are kept.
                            JSONArray resultArray = jsonDoc.getJSONArray("result");
                            if (resultArray.length() > 0) {
                                for (int i = 0; i < resultArray.length(); i++) {
                                    // type picks the entity and action picks the list; type 1 is
                                    // goals and type 2 is tasks.
                                    JSONObject objJson = resultArray.getJSONObject(i);
                                    // "index" is the 1-based position sent in the request lists
                                    if (objJson.optInt("type") == 1) {
                                        if (objJson.getInt("action") == 1) {
                                            // A null index is skipped. So is an action other than
                                            // 1, 2 or 3, which matches no branch.
                                            if (objJson.isNull("index")) {

                                            } else {
                                                // The server id replaces the local goal id before
                                                // the row is saved with flag 1. An index past the
                                                // list end throws IndexOutOfBoundsException, which
                                                // the catch below turns into a silent FAIL.
                                                objInsertedGoalList.get(objJson.getInt("index") - 1).goalId = objJson.optString("id");
                                                new GoalBll(caller).updateOfflineGoalData(objInsertedGoalList.get(objJson.getInt("index") - 1), 1);
                                            }
                                        } else if (objJson.getInt("action") == 2) {
                                            if (objJson.isNull("index")) {

                                            } else {
                                                // optString returns "" when "id" is absent, so an
                                                // update reply without an id stores an empty goal
                                                // id.
                                                objUpdatedGoalList.get(objJson.getInt("index") - 1).goalId = objJson.optString("id");
                                                new GoalBll(caller).updateOfflineGoalData(objUpdatedGoalList.get(objJson.getInt("index") - 1), 2);
                                            }
                                        } else if (objJson.getInt("action") == 3) {
                                            if (objJson.isNull("index")) {

                                            } else {
                                                // For deletes only the position matters, and no id
                                                // is copied from the reply.
                                                new GoalBll(caller).updateOfflineGoalData(objDeletedGoalList.get(objJson.getInt("index") - 1), 3);
                                            }
                                        }

                                    } else if (objJson.optInt("type") == 2) {
                                        if (objJson.getInt("action") == 1) {
                                            if (objJson.isNull("index")) {

                                            } else {
                                                // Same pattern as goals: the server task id is
                                                // stored on the matching pending task, which is then
                                                // saved with the same action flag.
                                                objInsertedTaskList.get(objJson.getInt("index") - 1).taskId = objJson.optString("id");
                                                new TaskBll(caller).updateOfflineTaskData(objInsertedTaskList.get(objJson.getInt("index") - 1), 1);
                                            }
                                        } else if (objJson.getInt("action") == 2) {
                                            if (objJson.isNull("index")) {

                                            } else {
                                                objUpdatedTaskList.get(objJson.getInt("index") - 1).taskId = objJson.optString("id");
                                                new TaskBll(caller).updateOfflineTaskData(objUpdatedTaskList.get(objJson.getInt("index") - 1), 2);
                                            }
                                        } else if (objJson.getInt("action") == 3) {
                                            if (objJson.isNull("index")) {

                                            } else {
                                                new TaskBll(caller).updateOfflineTaskData(objDeletedTaskList.get(objJson.getInt("index") - 1), 3);
                                            }
                                        }

                                    } else if (objJson.optInt("type") == 3) {
                                        // Type 3 is user updates. They are resolved without
                                        // checking action, because only an Update list is sent for
                                        // users.
                                        if (objJson.isNull("index")) {

                                        } else {
                                            objUpdatesPiviUserList.get(objJson.getInt("index") - 1).userID = objJson.optString("id");
                                            new UserBll(caller).updateOfflineUser(objUpdatesPiviUserList.get(objJson.getInt("index") - 1));
                                        }

                                    } else {
                                        // optInt returns 0 for a missing type, so an entry without
                                        // "type" also lands here. deleteAllNotification runs once
                                        // for each such entry.
                                        new CommonBll(caller).deleteAllNotification();
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // The exception text becomes the message, but with code -1 doCallBack
                        // shows no toast.
                        status = -1;
                        mesg = "Exception :: " + getClass() + " :: parse() :: " + e.getLocalizedMessage();
                        Utils.print(getClass() + " ::parse:: Exception :: ", e);
                    }
                    doCallBack(status, mesg);
                }

                @Override
                public void onFailure(VolleyError error) {
                    // Network failures are reported as a silent FAIL, with no error message read
                    // from the error.
                    doCallBack(-2, "");
                }
            });


        } catch (Exception e) {
            Utils.print(getClass() + " ::execute:: Exception :: ", e);
            doCallBack(-2, "");

        }
        return null;
    }

    /**
     * Unlike the signup and image uploads, this calls the listener on the current thread without
     * posting to the UI thread. Code 1 is SUCCESS, other non-negative codes show the server
     * message in a toast and fail, and negative codes fail silently.
     */
    private void doCallBack(int code, String mesg) {
        try {
            if (code == 1) {
                responseListener.onResponse("sync", Constant.API_RESULT.SUCCESS, null);
            } else if (code >= 0) {
                Utils.tostMessage(caller, mesg, false);
                responseListener.onResponse("sync", Constant.API_RESULT.FAIL, null);
            } else if (code < 0) {
                responseListener.onResponse("sync", Constant.API_RESULT.FAIL, null);
            }
        } catch (Exception e) {
            Utils.print(getClass() + " ::doCallBack:: Exception :: ", e);

        }
    }
}
