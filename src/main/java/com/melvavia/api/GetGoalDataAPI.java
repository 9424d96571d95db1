/*
 * Fills the static objGoalList with the user's goals and then signals the listener. With
 * isCheckOffline and no network it reads only the filtered local list from GoalBll. Otherwise it
 * posts the filters to "goallist" and writes each returned goal into the local store. When
 * isCheckOffline is set, it then reloads the filtered local list. Without isCheckOffline, a
 * success first clears all local goal data, and objGoalList is left as a new empty list. A request
 * failure falls back to the local list and reports success. Each local list is sorted by duedate
 * text, ignoring case.
 */
package com.melvavia.api;

import android.app.Activity;
import android.content.Context;

import com.android.volley.VolleyError;
import com.melvavia.Model.GoalListResult;
import com.melvavia.bll.GoalBll;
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

public class GetGoalDataAPI {

    private Context caller = null;
    private ResponseListener responseListener = null;

    public GetGoalDataAPI(Context _caller, ResponseListener _responseListener) {
        this.caller = _caller;
        this.responseListener = _responseListener;
    }


    /**
     * The SUCCESS callback carries only the code 1, not the list, so results are read from this
     * field. Because it is static, every instance and every call replaces the same list.
     */
    public static ArrayList<GoalListResult> objGoalList = null;

    /**
     * Returns null; statusValue, due_date and created serve both as local query filters and as
     * post parameters.
     */
    public Void execute(final String statusValue, final String due_date, final String created, final boolean isCheckOffline) {
        try {
            // The local-only path is taken only when the caller asks for the offline check and the
            // network is down. Without isCheckOffline the request is always attempted.
            if (isCheckOffline && !Utils.isNetworkAvailable(caller)) {
                objGoalList = new ArrayList<GoalListResult>();
                objGoalList.addAll(new GoalBll(caller).goalList(statusValue, due_date, created));
                //sorting the list by due date
                if (objGoalList != null && objGoalList.size() > 0) {
                    // Comparing duedate as text matches date order only when all values share a
                    // fixed-width, year-first format. A null duedate throws NullPointerException
                    // here, which the outer catch turns into code -2.
                    Collections.sort(objGoalList, new Comparator<GoalListResult>() {
                        public int compare(GoalListResult s1, GoalListResult s2) {
                            return s1.duedate.compareToIgnoreCase(s2.duedate);
                        }
                    });
                }
                doCallBack(1, "");
            } else {
                Map<String, String> param = new HashMap<String, String>();
                // The user id comes from preferences, defaulting to an empty string when none is
                // stored.
                param.put("userid", Pref.getStringValue(caller, "User_Id", ""));
                param.put("status", statusValue);
                param.put("due_date", due_date);
                param.put("created", created);

                new WebInterface(caller).MakePostRequest("goallist", param, new DataResponseListener() {
                    @Override
                    public void onResponse(JSONObject jsonDoc) {
                        int status = -1;
                        String mesg = null;
                        try {
                            status = jsonDoc.getInt("success");
                            mesg = jsonDoc.getString("message");

                            // The list is reset before the status check, so a reply with success
                            // other than 1 leaves an empty list and reports FAIL. If "success" or
                            // "message" is missing, the throw comes first and the previous list
                            // stays.
                            objGoalList = new ArrayList<GoalListResult>();
                            if (!isCheckOffline && status == 1) {
                                // Without the offline check, a successful response replaces all
                                // local goals.
                                new GoalBll(caller).deleteAllGoalData();
                            }
                            if (status == 1) {
                                // getJSONArray throws when "result" is absent, turning a success
                                // reply into status -1. With isCheckOffline off, the local goals
                                // were already cleared by then.
                                JSONArray resultArray = jsonDoc.getJSONArray("result");
                                for (int i = 0; i < resultArray.length(); i++) {
                                    GoalListResult goalListResult = new GoalListResult();
                                    JSONObject goalObj = resultArray.getJSONObject(i);
                                    // optString returns an empty string for absent keys, so a goal
                                    // missing a field is still stored rather than failing the
                                    // whole parse.
                                    goalListResult.goalId = goalObj.optString("goalId");
                                    goalListResult.goaltitle = goalObj.optString("goaltitle");
                                    goalListResult.goalDescription = goalObj.optString("goalDescription");
                                    goalListResult.duedate = goalObj.optString("duedate");
                                    goalListResult.Taskcount = goalObj.optString("Taskcount");
                                    goalListResult.goalcompletiontype = goalObj.optString("goalcompletiontype");
                                    goalListResult.completiondate = goalObj.optString("completiondate");
                                    goalListResult.goal_image = goalObj.optString("goal_image");
                                    goalListResult.measured = goalObj.optString("measured");
                                    goalListResult.createdDate = goalObj.optString("created");

                                    // Each goal is written locally before tempId is looked up,
                                    // since the lookup reads the row this insert creates or
                                    // updates.
                                    new GoalBll(caller).insertUpdateGoalListOnline(goalListResult); //Add in database
                                    goalListResult.tempId = new GoalBll(caller).getTempGoalId(goalListResult.goalId);
                                }
                                // Reloading through goalList applies the same local filters to the
                                // goals just stored, so the shown list comes from the database
                                // rather than from the reply.
                                if (isCheckOffline) {
                                    objGoalList.addAll(new GoalBll(caller).goalList(statusValue, due_date, created));
                                    //sorting the list by due date
                                    if (objGoalList != null && objGoalList.size() > 0) {
                                        Collections.sort(objGoalList, new Comparator<GoalListResult>() {
                                            public int compare(GoalListResult s1, GoalListResult s2) {
                                                return s1.duedate.compareToIgnoreCase(s2.duedate);
                                            }
                                        });
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any parse or storage error becomes -1. doCallBack reports this as
                            // FAIL, and this class shows no toast for it.
                            status = -1;
                            mesg = "Exception :: " + getClass() + " :: " + "parse" + "() :: " + e.getLocalizedMessage();
                            Utils.print(getClass() + " ::" + "parse" + ":: Exception :: ", e);
                        }
                        doCallBack(status, mesg);
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        // A failed request still yields code 1, so the listener cannot tell cached
                        // local goals from fresh server data.
                        objGoalList = new ArrayList<GoalListResult>();
                        objGoalList.addAll(new GoalBll(caller).goalList(statusValue, due_date, created));
                        //sorting the list by due date
                        if (objGoalList != null && objGoalList.size() > 0) {
                            Collections.sort(objGoalList, new Comparator<GoalListResult>() {
                                public int compare(GoalListResult s1, GoalListResult s2) {
                                    return s1.duedate.compareToIgnoreCase(s2.duedate);
                                }
                            });
                        }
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
     * Only code 1 passes data, the code itself, to the listener. Every other code, whether
     * non-negative or negative, gives FAIL with null.
     */
    private void doCallBack(final int code, final String mesg) {
        ((Activity) caller).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (code == 1) {
                        responseListener.onResponse("goallist", Constant.API_RESULT.SUCCESS, code);
                    } else if (code >= 0) {
                        responseListener.onResponse("goallist", Constant.API_RESULT.FAIL, null);
                    } else if (code < 0) {
                        responseListener.onResponse("goallist", Constant.API_RESULT.FAIL, null);
                    }
                } catch (Exception e) {
                    Utils.print(getClass() + " ::" + "doCallBack" + ":: Exception :: ", e);
                }
            }
        });
    }
}
