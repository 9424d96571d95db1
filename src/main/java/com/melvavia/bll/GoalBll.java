/*
 * Stores the signed-in user's goals in the local pivi_goal table, together with their linked
 * pivi_task rows. The user id is always read from Pref under "User_Id". Each method builds its SQL
 * as a string, runs it through a DBHelper and closes that helper in a finally block, so no
 * connection outlives a call. The OP_status column carries per-row state. Inserts and updates
 * store the caller's status, deletes set 3 on goals that have a nonzero goal_id, and server data
 * is written with 0. getofflineGoalList reads rows by status, and updateOfflineGoalData later
 * resets them to 0 or removes them. Most reads skip rows whose status is 3.
 */
package com.melvavia.bll;

import android.content.Context;
import android.database.Cursor;

import com.melvavia.Model.GoalListResult;
import com.melvavia.activities.AddTaskActivity;
import com.melvavia.data.DBHelper;
import com.melvavia.data.Pref;
import com.melvavia.data.Utils;

import java.util.ArrayList;

/**
 * Every method needs a Context, which is used for Pref lookups and for building DBHelper
 * instances.
 */
public class GoalBll {
    /**
     * Besides feeding Pref and DBHelper, goalList checks its runtime type to decide whether
     * overdue goals are filtered out.
     */
    public Context context;
    public GoalBll(Context context){
        this.context = context;
    }
    
    /**
     * Returns "" on success, "Title already exist." when a non-deleted goal of this user already
     * has the title, or the exception message on failure. A passed-in db is used, but it is closed
     * in finally just like a created one, so callers must not reuse it afterwards.
     */
    public String insertGoal(GoalListResult GoalBean, DBHelper db, int opStatus) {
        String msg = "";
        Cursor cursor = null;
        if (db == null)
            db = new DBHelper(context);

        try {
            // The title match ignores rows with OP_status 3. A title that belonged to a goal
            // marked deleted can therefore be added again.
            cursor = db
                    .query("SELECT * FROM pivi_goal WHERE title ='"
                            + DBHelper.getDBStr(GoalBean.goaltitle)
                            + "' AND user_id ='"
                            + Pref.getStringValue(context, "User_Id", "") + "' and OP_status!='3' ");
            if (cursor != null && cursor.getCount() > 0) {
                msg = "Title already exist.";
            } else {
                // due_date and completion_date go through DBHelper.changeDate before storage,
                // created is stamped from the current clock as yyyy-MM-dd HH:mm:ss, and opStatus
                // is stored exactly as given.
                db.execute("INSERT INTO pivi_goal (goal_id,  user_id, title,description,due_date,status,completion_date,image,measured,created,OP_status) "
                        + "VALUES('" + DBHelper.getDBStr(GoalBean.goalId) + "','" + Pref.getStringValue(context, "User_Id", "") + "','"
                        + DBHelper.getDBStr(GoalBean.goaltitle) + "','"
                        + DBHelper.getDBStr(GoalBean.goalDescription) + "','"
                        + DBHelper.getDBStr(DBHelper.changeDate(GoalBean.duedate)) + "','"
                        + DBHelper.getDBStr(GoalBean.goalcompletiontype) + "','"
                        + DBHelper.getDBStr(DBHelper.changeDate(GoalBean.completiondate)) + "','"
                        + DBHelper.getDBStr(GoalBean.goal_image) + "','"
                        + DBHelper.getDBStr(GoalBean.measured) + "','"
                        + DBHelper.getDBStr(Utils.millisToDate(System.currentTimeMillis(),"yyyy-MM-dd HH:mm:ss")) + "','"
                        + opStatus + "')");

                // The notification is only written after the insert ran; duplicate titles and
                // failures never reach this point.
                CommonBll commonBll = new CommonBll(context);
                commonBll.insertNotification(db, " add goal ");
            }
        } catch (Exception e) {
           e.printStackTrace();
           // String.valueOf keeps the return value non-null even when the exception has no
           // message; in that case it becomes the text "null".
           msg = String.valueOf(e.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (db != null) {

                db.close();
            }
        }

        return msg;
    }

    /**
     * Edits the row whose local id equals GoalBean.tempId. Returns "" or the duplicate-title
     * message. If an exception occurs it is only printed and msg is not changed, so the caller
     * then receives "". The db passed in is closed at the end, as in insertGoal.
     */
    public String updateGoal(GoalListResult GoalBean, DBHelper db, int opStatus) {
        boolean isRun = false;
        Cursor cursor = null, cursor1 = null;
        String msg = "";
        if (db == null)
            db = new DBHelper(context);
        try {
            // The row being edited is excluded by id, so saving a goal under its own unchanged
            // title does not count as a duplicate.
            cursor = db
                    .query("SELECT * FROM pivi_goal WHERE title ='"
                            + DBHelper.getDBStr(GoalBean.goaltitle)
                            + "' AND user_id ='"
                            + Pref.getStringValue(context, "User_Id", "")
                            + "' and id!='" + GoalBean.tempId
                            + "' and OP_status!='3' ");
            if (cursor != null && cursor.getCount() > 0) {

                msg = "Title already exist.";
            } else {
                // The duplicate cursor is closed early because a second cursor is opened on the
                // same helper next.
                if (cursor != null && !cursor.isClosed())
                    cursor.close();

                cursor1 = db.query("SELECT OP_status FROM pivi_goal WHERE user_id ='"
                        + Pref.getStringValue(context, "User_Id", "")
                        + "' and id='" + GoalBean.tempId
                        + "' and OP_status!='3' ");
                if (cursor1 != null && cursor1.getCount() > 0) {
                    while (cursor1.moveToNext()) {
                        // A stored status of 1 overrides the caller's value. For example, a row
                        // saved with 1 and updated with opStatus 2 keeps 1; any other stored
                        // status lets the caller's opStatus through. When several rows match, the
                        // last one decides.
                        isRun = cursor1.getInt(0) == 1 ? true : false;
                        if (isRun)
                            opStatus = cursor1.getInt(0);
                    }
                }
                // Every editable column is rewritten; user_id and created are left untouched.
                db.execute("UPDATE  pivi_goal SET goal_id ='"
                        + DBHelper.getDBStr(GoalBean.goalId) + "',title ='"
                        + DBHelper.getDBStr(GoalBean.goaltitle) + "',description ='"
                        + DBHelper.getDBStr(GoalBean.goalDescription) + "',due_date ='"
                        + DBHelper.getDBStr(DBHelper.changeDate(GoalBean.duedate)) + "',status ='"
                        + DBHelper.getDBStr(GoalBean.goalcompletiontype) + "',completion_date ='"
                        + DBHelper.getDBStr(DBHelper.changeDate(GoalBean.completiondate)) + "',image ='"
                        + DBHelper.getDBStr(GoalBean.goal_image) + "',measured ='"
                        + DBHelper.getDBStr(GoalBean.measured) + "',OP_status ='" + opStatus
                        + "' WHERE id='"
                        + GoalBean.tempId + "'");

                CommonBll commonBll = new CommonBll(context);
                commonBll.insertNotification(db, " update goal ");
            }
        } catch (Exception e) {

           e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (cursor1 != null && !cursor1.isClosed())
                cursor1.close();
            if (db != null)
                db.close();
        }

        return msg;
    }

    /**
     * Merges one goal received from the server into the local table. The method returns nothing,
     * and any failure is only printed.
     */
    public void insertUpdateGoalListOnline(GoalListResult bean) {

        DBHelper db = new DBHelper(context);
        Cursor cursor = null;
        try {
            // The branch depends on DBHelper.isExistRecord, which is called with this user's id
            // and the bean's goal_id.
            if (db.isExistRecord("pivi_goal",
                    "user_id",
                    Pref.getStringValue(context, "User_Id", ""), true,
                    "goal_id", DBHelper.getDBStr(bean.goalId), null, db)) {

                // Only rows already at OP_status 0 are overwritten. A row that still carries
                // another status keeps its local values.
                cursor = db.query("SELECT OP_status FROM pivi_goal WHERE user_id ='"
                        + Pref.getStringValue(context, "User_Id", "") + "' and goal_id='" + DBHelper.getDBStr(bean.goalId)
                        + "' and OP_status ='0' ");
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        // The same UPDATE is executed once per matched row, with identical values
                        // each time, and it leaves the row at OP_status 0.
                        db.execute("UPDATE  pivi_goal SET goal_id ='"
                                + DBHelper.getDBStr(bean.goalId) + "',user_id ='"
                                + DBHelper.getDBStr(Pref.getStringValue(context, "User_Id", "")) + "',title ='"
                                + DBHelper.getDBStr(bean.goaltitle) + "',description ='"
                                + DBHelper.getDBStr(bean.goalDescription) + "',due_date ='"
                                + DBHelper.getDBStr(DBHelper.changeDate(bean.duedate)) + "',status ='"
                                + DBHelper.getDBStr(bean.goalcompletiontype) + "',completion_date ='"
                                + DBHelper.getDBStr(DBHelper.changeDate(bean.completiondate)) + "',image ='"
                                + DBHelper.getDBStr(bean.goal_image) + "',measured ='"
                                + DBHelper.getDBStr(bean.measured) + "',created ='"
                                + DBHelper.getDBStr(DBHelper.changeDate(bean.createdDate))
                                + "',OP_status ='0' WHERE goal_id='"
                                + DBHelper.getDBStr(bean.goalId) + "'");
                    }
                }
            } else {
                if (cursor != null && !cursor.isClosed())
                    cursor.close();
                // With no goal_id match, the goal is inserted only if this user has no row with
                // the same title. This check does not filter OP_status, so a row marked 3 with
                // that title also blocks the insert.
                cursor = db
                        .query("SELECT * FROM pivi_goal WHERE user_id ='"
                                + Pref.getStringValue(context, "User_Id", "")
                                + "' and title='"
                                + DBHelper.getDBStr(bean.goaltitle) + "' ");

                if (cursor != null && cursor.getCount() > 0) {
                } else {
                    // Unlike insertGoal, created comes from the server's createdDate, passed
                    // through changeDate, and OP_status is fixed at 0.
                    db.execute("INSERT INTO pivi_goal (goal_id,  user_id, title,description,due_date,status,completion_date,image,measured,created,OP_status) VALUES('"+
                            DBHelper.getDBStr(bean.goalId) + "','" + Pref.getStringValue(context, "User_Id", "") + "','"+
                            DBHelper.getDBStr(bean.goaltitle) + "','"
                            + DBHelper.getDBStr(bean.goalDescription) + "','"+
                            DBHelper.getDBStr(DBHelper.changeDate(bean.duedate)) + "','"
                            + DBHelper.getDBStr(bean.goalcompletiontype) + "','"+
                            DBHelper.getDBStr(DBHelper.changeDate(bean.completiondate)) + "','"
                            + DBHelper.getDBStr(bean.goal_image) + "','"
                            + DBHelper.getDBStr(bean.measured) + "','"+
                            DBHelper.getDBStr(DBHelper.changeDate(bean.createdDate)) + "','0')");
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (db != null)
                db.close();
            System.gc();
        }
    }

    /**
     * Maps a goal_id to the local id column for this user, skipping rows marked 3. Returns 0 when
     * nothing matches or on any error, including a null goalId, because trim() runs inside the
     * try. If several rows match, the last one wins.
     */
    public int getTempGoalId(String goalId) {
        int id = 0;
        Cursor cursor = null;
        DBHelper db = new DBHelper(context);
        try {
            cursor = db
                    .query("SELECT id FROM pivi_goal WHERE goal_id ='" + DBHelper.getDBStr(goalId.trim())
                            + "' AND user_id ='"
                            + Pref.getStringValue(context, "User_Id", "") + "' and OP_status!='3' ");
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    id = cursor.getInt(0);
                }
            }
            Utils.print("id >> "+id);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (db != null)
                db.close();
            System.gc();
        }
        return id;
    }


    /**
     * isGoalId decides whether id is compared to the goal_id column or to the local id column.
     * Linked tasks are matched by goal_id or by tempGoal_id accordingly.
     */
    public void deleteGoal(int id, boolean isGoalId) {
        DBHelper db = new DBHelper(context);
        Cursor cursor = null;
        Utils.print("================= Delete Goal >>. "+id+"::"+isGoalId);
        try {
            if (isGoalId)
                cursor = db.query("SELECT id, goal_id FROM pivi_goal WHERE goal_id ='" + id + "'"
                        + " AND user_id='" + Pref.getStringValue(context, "User_Id", "") + "'");
            else
                cursor = db.query("SELECT id, goal_id FROM pivi_goal WHERE id ='" + id + "'"
                        + " AND user_id='" + Pref.getStringValue(context, "User_Id", "") + "'");
            // The delete or update runs once per row found. After the first pass, repeated
            // statements find nothing further to change.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    Utils.print("================= Delete Goal INN  >>. "+id+"::"+cursor.getInt(1));
                    // goals never synced (goal_id 0) are removed, synced ones are marked as deleted
                    if (isGoalId) {
                        if (cursor.getInt(1) == 0) {
                            db.execute("DELETE FROM pivi_goal WHERE goal_id='" + id + "' AND user_id='" + Pref.getStringValue(context, "User_Id", "") + "'");
                            db.execute("DELETE FROM pivi_task WHERE goal_id='" + id + "' AND user_id='" + Pref.getStringValue(context, "User_Id", "") + "'");
                        } else {
                            db.execute("UPDATE pivi_goal SET OP_status='3' WHERE goal_id='" + id + "' AND user_id='" + Pref.getStringValue(context, "User_Id", "") + "'");
                            db.execute("UPDATE pivi_task SET OP_status='3' WHERE goal_id='" + id + "' AND user_id='" + Pref.getStringValue(context, "User_Id", "") + "'");
                        }
                    } else {
                        if (cursor.getInt(1) == 0) {
                            db.execute("DELETE FROM pivi_goal WHERE id='" + id + "' AND user_id='" + Pref.getStringValue(context, "User_Id", "") + "'");
                            // In the local-id branch, tasks are linked through tempGoal_id instead
                            // of goal_id.
                            db.execute("DELETE FROM pivi_task WHERE tempGoal_id='" + id + "' AND user_id='" + Pref.getStringValue(context, "User_Id", "") + "'");
                        } else {
                            db.execute("UPDATE pivi_goal SET OP_status='3' WHERE id='" + id + "' AND user_id='" + Pref.getStringValue(context, "User_Id", "") + "'");
                            db.execute("UPDATE pivi_task SET OP_status='3' WHERE tempGoal_id='" + id + "' AND user_id='" + Pref.getStringValue(context, "User_Id", "") + "'");
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (db != null) {
                db.close();
            }
        }
    }



    /**
     * Returns every goal of this user with exactly the given OP_status, with column values exactly
     * as stored and no date reformatting. The result is null if the query itself throws. If a
     * later row fails, for example a null goal_id hitting trim(), the rows read so far are
     * returned.
     */
    public ArrayList<GoalListResult> getofflineGoalList(int opStatus) {
        GoalListResult bean;
        ArrayList<GoalListResult> arraylist = null;
        Cursor cursor = null;
        DBHelper db = new DBHelper(context);
        try {
            cursor = db
                    .query("SELECT id, goal_id, user_id, title, description, due_date, status,completion_date,image,measured,created "
                            + " FROM pivi_goal WHERE OP_status ='" + opStatus
                            + "' AND user_id ='" + Pref.getStringValue(context, "User_Id", "")+ "'");

            arraylist = new ArrayList<>();

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        bean = new GoalListResult();
                        bean.tempId = cursor.getInt(0);
                        bean.goalId = cursor.getString(1).trim();
                        bean.userID = cursor.getString(2);
                        bean.goaltitle = cursor.getString(3);
                        bean.goalDescription = cursor.getString(4);
                        bean.duedate = cursor.getString(5);
                        bean.goalcompletiontype = cursor.getString(6);
                        bean.completiondate = cursor.getString(7);
                        bean.goal_image = cursor.getString(8);
                        bean.measured = cursor.getString(9);
                        bean.createdDate = cursor.getString(10);
                        arraylist.add(bean);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (db != null)
                db.close();
            System.gc();
        }

        return arraylist;
    }

    /**
     * Builds optional filters from the three arguments; an empty or blank argument adds no filter.
     * For example, statustype "1" with the other two empty appends only " and status='1'". A null
     * argument throws at trim(), which is caught, so null is returned.
     */
    public ArrayList<GoalListResult> goalList(String statustype, String dueDate,String createdDate) {
        GoalListResult bean;
        ArrayList<GoalListResult> goalList = null;
        Cursor cursor = null;
        DBHelper db = new DBHelper(context);
        try {
            String condition = "";
            if(!statustype.trim().isEmpty()){
                condition=condition+" and status='"+statustype+"'";
            }
            if(!dueDate.trim().isEmpty()){
                // Only the date part of the stored value is compared, against the argument after
                // DBHelper.changeDate.
                condition=condition+" and DATE(due_date)='"+DBHelper.changeDate(dueDate)+"'";
            }
            if(!createdDate.trim().isEmpty()){
                condition=condition+" and DATE(created)='"+DBHelper.changeDate(createdDate)+"'";
            }
            // task_count only counts tasks that match the goal on both goal_id and tempGoal_id.
            // incomplete_task matches on tempGoal_id alone and counts tasks whose status is '0'.
            cursor = db.query("SELECT pivi_goal.id, pivi_goal.goal_id, pivi_goal.user_id, pivi_goal.title, pivi_goal.description, pivi_goal.due_date, pivi_goal.status,pivi_goal.completion_date,pivi_goal.image,pivi_goal.measured,pivi_goal.created,"
                    + "(select count(*) from pivi_task where pivi_task.goal_id=pivi_goal.goal_id AND pivi_task.tempGoal_id = pivi_goal.id) as task_count , (select count(*) from pivi_task where pivi_task.tempGoal_id=pivi_goal.id and pivi_task.status='0') as incomplete_task "
                    + " FROM pivi_goal WHERE pivi_goal.user_id='" + Pref.getStringValue(context, "User_Id", "") + "' and OP_status!='3' "+condition);

            Utils.print("============ GOAL LIST SELECT pivi_goal.id, pivi_goal.goal_id, pivi_goal.user_id, pivi_goal.title, pivi_goal.description, pivi_goal.due_date, pivi_goal.status,pivi_goal.completion_date,pivi_goal.image,pivi_goal.measured,pivi_goal.created,"
                    + "(select count(*) from pivi_task where pivi_task.goal_id=pivi_goal.goal_id AND pivi_task.tempGoal_id = pivi_goal.id) as task_count"
                    + " FROM pivi_goal WHERE pivi_goal.user_id='" + Pref.getStringValue(context, "User_Id", "") + "' and OP_status!='3' "+condition);

            // The list is created only after the query succeeds, so a failing query leaves
            // goalList null.
            goalList = new ArrayList<>();

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        bean = new GoalListResult();
                        bean.tempId = cursor.getInt(0);
                        bean.goalId = cursor.getString(1).trim();
                        bean.userID = cursor.getString(2);
                        bean.goaltitle = cursor.getString(3);
                        bean.goalDescription = cursor.getString(4);
                        // Non-empty stored dates are read as yyyy-MM-dd and rewritten as
                        // MM-dd-yyyy; empty strings pass through unchanged. The same rule applies
                        // to completion_date and created.
                        bean.duedate = !cursor.getString(5).isEmpty() ? Utils.convertDateStringToString(cursor.getString(5),
                                "yyyy-MM-dd", "MM-dd-yyyy") : cursor.getString(5);
                        bean.goalcompletiontype = cursor.getString(6);
                        bean.completiondate   = !cursor.getString(7).isEmpty() ? Utils.convertDateStringToString(cursor.getString(7),
                                "yyyy-MM-dd", "MM-dd-yyyy") : cursor.getString(7);
                        bean.goal_image = cursor.getString(8);
                        bean.measured = cursor.getString(9);
                        bean.createdDate = !cursor.getString(10).isEmpty() ? Utils.convertDateStringToString(cursor.getString(10),
                                "yyyy-MM-dd", "MM-dd-yyyy") : cursor.getString(10);
                        bean.Taskcount = cursor.getString(11);
                        bean.incompleteTaskCount = cursor.getInt(12);
                        // when adding a task, only goals that are not yet past due are offered
                        if(context instanceof AddTaskActivity) {
                            long goalDueDate = Utils.convertStringToDate(bean.duedate, "MM-dd-yyyy").getTime();
                            long currentDate = Utils.convertStringToDate(Utils.millisToDate(System.currentTimeMillis(), "MM-dd-yyyy"), "MM-dd-yyyy").getTime();
                            if (goalDueDate >= currentDate)
                                goalList.add(bean);
                        }else {
                            goalList.add(bean);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (db != null)
                db.close();
            System.gc();
        }

        return goalList;
    }

    /**
     * OpStatus 1 or 2 writes the bean's goal_id into the row with local id tempId and resets it to
     * 0. Any other value deletes that goal row and every task whose tempGoal_id equals tempId.
     */
    public void updateOfflineGoalData(GoalListResult bean, int OpStatus) {
        DBHelper db = new DBHelper(context);
        try {
            if (OpStatus == 1 || OpStatus == 2) {
                db.execute("UPDATE  pivi_goal SET goal_id ='" + DBHelper.getDBStr(bean.goalId) + "', OP_status='0' WHERE id='" + bean.tempId + "'");
                Utils.print("======= DATA >> UPDATE  pivi_goal SET goal_id ='" + bean.goalId + "', OP_status='0' WHERE id='" + bean.goalId + "'");
            } else {
                db.execute("DELETE FROM pivi_goal WHERE  id='" + bean.tempId + "'");
                db.execute("DELETE FROM pivi_task WHERE  tempGoal_id='" + bean.tempId + "'");
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
    }

    /**
     * Removes only goals at OP_status 0. Rows holding any other status survive, and pivi_task is
     * not touched.
     */
    public void deleteAllGoalData() {
        DBHelper db = new DBHelper(context);
        try {
            db.execute("DELETE   FROM pivi_goal WHERE  OP_status='0'");

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
    }

}
