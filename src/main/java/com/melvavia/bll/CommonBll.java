/*
 * Reads and writes the app's local SQLite tables pivi_task, pivi_goal, pivi_notification and
 * pivi_users, and turns the rows into model objects for notification lists, calendars, the
 * scheduler and the analysis screens. Every SQL statement is built by string concatenation, and
 * most are limited to the user id held in the User_Id preference. Most also leave out task and
 * goal rows whose OP_status is 3. A method opens its own DBHelper from the stored Context and
 * closes it in finally, unless it takes a DBHelper argument: the zone, week, overdue and progress
 * readers use a non-null helper and leave it open, and insertNotification only ever uses the
 * helper it is given. Exceptions thrown inside the try blocks are printed and swallowed, so
 * callers get empty or partly filled results rather than errors. getOfflineUplodadeImage tags each
 * image with a tableType, and updateImagePathData uses that tag to write a new path back to the
 * matching row.
 */
package com.melvavia.bll;

import android.content.Context;
import android.database.Cursor;

import com.melvavia.Model.CalenderTaskListResult;
import com.melvavia.Model.CompletionListResult;
import com.melvavia.Model.GoalListResult;
import com.melvavia.Model.ImageBean;
import com.melvavia.Model.PieAnalysisResult;
import com.melvavia.Model.PiviByProgressAnalysisDataResult;
import com.melvavia.Model.PiviByProgressAnalysisResult;
import com.melvavia.Model.SchedulerListResult;
import com.melvavia.Model.TaskListResult;
import com.melvavia.Model.TimeLineResult;
import com.melvavia.Model.ValueBean;
import com.melvavia.data.DBHelper;
import com.melvavia.data.Pref;
import com.melvavia.data.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * The class keeps no state except the Context, so one instance can serve any number of calls, and
 * each call reads the current User_Id preference again.
 */
public class CommonBll {
    /**
     * Used both to build each DBHelper and to read the User_Id preference that scopes the queries;
     * it is public and not final, so assigning a new value changes the database and user seen by
     * every later call.
     */
    public Context context;

    public CommonBll(Context aCtx) {
        this.context = aCtx;
    }

    /**
     * Doubles each single quote so the value stays inside one quoted SQL literal, for example it's
     * becomes it''s; String.valueOf turns a null argument into the four-letter text null rather
     * than throwing.
     */
    private static String sqlText(String value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Writes one notification row for the current user through the caller's helper and never
     * closes it, so the caller keeps ownership of the connection and must close it.
     */
    public void insertNotification(DBHelper dbHelper, String message) {

        try {

            // The created column gets the current time as yyyy-MM-dd HH:mm:ss. Both status and
            // OP_status are stored as '1', and the message has its quotes doubled inline, the same
            // way sqlText does it.
            dbHelper.execute("INSERT INTO pivi_notification " +
                    "(user_id, " +
                    "message, " +
                    "created," +
                    "status," +
                    "OP_status) " +
                    "VALUES ('" + Pref.getStringValue(context, "User_Id", "")
                    + "','" + String.valueOf(message).replace("'", "''") + "','" + DBHelper.getDBStr(Utils.millisToDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss")) + "',"
                    + "'1'," + "'1')");
        } catch (Exception e) {
            // A failed insert is only printed, so the caller cannot tell whether the row was
            // written.
            e.printStackTrace();
        }
    }

    /**
     * The DELETE has no user_id condition, so it clears the notifications of every user stored on
     * the device, not only the current one.
     */
    public void deleteAllNotification() {

        DBHelper db = new DBHelper(context);
        try {
            db.execute("DELETE  From pivi_notification");
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (db != null)
                db.close();
        }
    }

    /**
     * Returns the current user's notifications whose OP_status equals operationType, with created
     * reformatted for display; tempId receives the local row id and notificationId the
     * notification_id column.
     */
    public ArrayList<TimeLineResult> getOfflineNotification(int operationType) {
        ArrayList<TimeLineResult> objList = null;
        Cursor cursor = null;
        DBHelper db = new DBHelper(context);
        try {
            objList = new ArrayList<TimeLineResult>();
            // An operationType of -1 skips the query, so cursor stays null, the loop below never
            // runs and the method returns an empty list.
            if (operationType != -1) {
                cursor = db.query("Select id,notification_id,user_id ,message ,created ," +
                        "status ,OP_status from pivi_notification where  user_id ='"
                        + Pref.getStringValue(context, "User_Id", "") + "' AND OP_status ="
                        + operationType);

            }

            // moveToNext starts from the position before the first row, so the loop visits every
            // row exactly once without a prior moveToFirst.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    TimeLineResult obj = new TimeLineResult();
                    obj.tempId = cursor.getString(0);
                    obj.notificationId = cursor.getString(1);
                    obj.user_id = cursor.getString(2);
                    obj.message = cursor.getString(3);
                    // created is read with the date-only pattern yyyy-MM-dd and written as
                    // MM-dd-yyyy; an empty stored value stays empty instead of being parsed.
                    obj.created = cursor.getString(4).isEmpty() ? "" : Utils.convertDateStringToString(cursor.getString(4), "yyyy-MM-dd", "MM-dd-yyyy");
                    obj.status = cursor.getString(5);
                    objList.add(obj);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (db != null)
                db.close();
        }
        // objList is assigned before anything in the try block can fail, so the caller always gets
        // a list, possibly empty, never null.
        return objList;
    }

    /**
     * Counts the user's open tasks (status 0, OP_status not 3) whose due_date is strictly earlier
     * than this second; it returns 0 when none match or when the query fails.
     */
    public int piviAnalysisOverDue() {

        Cursor cursor = null;
        DBHelper db = new DBHelper(context);
        int count = 0;

        try {
            // due_date and the current time are compared as text, which orders them correctly only
            // because both use the fixed-width, zero-padded yyyy-MM-dd HH:mm:ss form.
            cursor = db.query("select * from pivi_task where status='0' and user_id='"
                    + Pref.getStringValue(context, "User_Id", "")

                    + "' and OP_status!='" + 3 + "' "
                    + " and due_date < '"
                    + Utils.millisToDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss") + "'");

            // Only the row count is used; no column of the cursor is read.
            if (cursor != null && cursor.getCount() > 0)

                count = cursor.getCount();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (db != null)
                db.close();
        }
        return count;
    }

    /**
     * Groups the user's open tasks by zone with a count and a whole-number percentage of the
     * total; a non-null objDB is used and left open, while null makes the method open and close
     * its own helper.
     */
    public ArrayList<PieAnalysisResult> getPIVIAnaylisyZone(DBHelper objDB) {

        Cursor cursor = null;
        DBHelper db = null;
        boolean isCloseDB = false;
        if (objDB == null) {
            isCloseDB = true;
            db = new DBHelper(context);
        } else
            db = objDB;

        ArrayList<PieAnalysisResult> objPiviList = new ArrayList<PieAnalysisResult>();
        try {

            // SQLite divides the two integer counts with integer division, so the percentage is
            // truncated; for example 3 tasks in a zone out of 7 open tasks gives 300 / 7 = 42, and
            // the percentages of all zones can add up to less than 100.
            cursor = db.query("SELECT zone, count(zone) as count_zone, " +
                    "(count(zone)*100/(select count(*) from pivi_task where user_id="
                    + Pref.getStringValue(context, "User_Id", "")
                    + " and OP_status!='3' and status='0')) as percentage FROM pivi_task where user_id='"
                    + Pref.getStringValue(context, "User_Id", "")

                    + "' and OP_status!='" + 3 + "' " + " and status='0' group by zone");

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    PieAnalysisResult obj = new PieAnalysisResult();
                    // Zone codes 1 to 4 map to the labels Grow, Control, Watch and Reduce; any
                    // other code leaves obj.zone unset but the row is still added with its count
                    // and percentage.
                    if (cursor.getInt(0) == 1) {
                        obj.zone = "Grow";
                    } else if (cursor.getInt(0) == 2) {
                        obj.zone = "Control";
                    } else if (cursor.getInt(0) == 3) {
                        obj.zone = "Watch";
                    } else if (cursor.getInt(0) == 4) {
                        obj.zone = "Reduce";
                    }

                    obj.count = cursor.getString(1);
                    obj.percentage = cursor.getString(2);
                    objPiviList.add(obj);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            // isCloseDB is true only when this method created the helper, so a helper passed in by
            // the caller survives for the caller's further queries.
            if (isCloseDB && db != null)
                db.close();
        }
        return objPiviList;
    }

    /**
     * Lists the user's open tasks that are due later in the current calendar week, each with the
     * title and description of its goal taken from pivi_goal through tempGoal_id.
     */
    public ArrayList<TaskListResult> getPIVIAnaylisyWeek(DBHelper objDB) {
        Cursor cursor = null;
        DBHelper db = null;
        boolean isCloseDB = false;
        if (objDB == null) {
            isCloseDB = true;
            db = new DBHelper(context);
        } else
            db = objDB;

        ArrayList<TaskListResult> objThisWeekList = new ArrayList<TaskListResult>();
        try {

            // strftime('%Y-%W') builds a year plus Monday-based week number, so equal values mean
            // the same week; the extra due_date >= now condition drops tasks of this week whose
            // due time has already passed.
            cursor = db.query("SELECT id,task_id ," +
                    "title,description,start_date,due_date,priority_type,impact_type,completion_date,status," +
                    " (select pivi_goal.title from pivi_goal where pivi_goal.id=pivi_task.tempGoal_id) as goal_title," +
                    "(select pivi_goal.description from pivi_goal where pivi_goal.id=pivi_task.tempGoal_id) as goal_desc " +
                    "FROM pivi_task " +
                    "WHERE user_id='" + Pref.getStringValue(context, "User_Id", "")
                    + "' and OP_status!='" + 3 + "' "
                    + " and  " +
                    " ( strftime('%Y-%W', due_date) = strftime('%Y-%W', 'now') )  " +
                    " and due_date >='" + Utils.millisToDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss") + "'"
                    + " and status='0' ");

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    TaskListResult obj = new TaskListResult();
                    obj.tempTaskId = cursor.getInt(0);
                    obj.taskId = cursor.getString(1);
                    obj.tasktitle = cursor.getString(2);
                    obj.taskDescription = cursor.getString(3);
                    // start_date is column 4 and due_date column 5, so the two are read out of
                    // order here; both are reformatted from yyyy-MM-dd HH:mm:ss to MM-dd-yyyy
                    // HH:mm:ss, and empty values stay empty.
                    obj.duedate = cursor.getString(5).isEmpty() ? "" : Utils.convertDateStringToString(cursor.getString(5), "yyyy-MM-dd HH:mm:ss", "MM-dd-yyyy HH:mm:ss");
                    obj.start_date = cursor.getString(4).isEmpty() ? "" : Utils.convertDateStringToString(cursor.getString(4), "yyyy-MM-dd HH:mm:ss", "MM-dd-yyyy HH:mm:ss");
                    obj.prority = cursor.getString(6);
                    obj.impact = cursor.getString(7);
                    obj.completiondate = cursor.getString(8).isEmpty() ? "" : Utils.convertDateStringToString(cursor.getString(8), "yyyy-MM-dd HH:mm:ss", "MM-dd-yyyy HH:mm:ss");
                    obj.status = cursor.getString(9);
                    obj.goal_title = cursor.getString(10);
                    obj.goal_desc = cursor.getString(11);
                    objThisWeekList.add(obj);
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (isCloseDB && db != null)
                db.close();
        }
        return objThisWeekList;
    }

    /**
     * Lists the user's open tasks whose due_date is at or before this second, with goal title and
     * description; a task due exactly at the current second appears here but is not counted by
     * piviAnalysisOverDue, which uses a strict comparison.
     */
    public ArrayList<TaskListResult> getPIVIAnaylisyOverDue(DBHelper objDB) {
        Cursor cursor = null;
        DBHelper db = null;
        boolean isCloseDB = false;
        if (objDB == null) {
            isCloseDB = true;
            db = new DBHelper(context);
        } else
            db = objDB;

        ArrayList<TaskListResult> objOverDueList = new ArrayList<TaskListResult>();
        try {

            cursor = db.query("SELECT  id,task_id ,title,description,start_date,due_date,priority_type,impact_type,completion_date,status," +
                    " (select pivi_goal.title from pivi_goal where pivi_goal.id=pivi_task.tempGoal_id) as goal_title," +
                    "(select pivi_goal.description from pivi_goal where pivi_goal.id=pivi_task.tempGoal_id) as goal_desc " +
                    "FROM pivi_task where user_id='" + Pref.getStringValue(context, "User_Id", "")
                    + "' and OP_status!='" + 3 + "' "
                    + " and status='0' and due_date <= '"
                    + Utils.millisToDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss")

                    + "' ");

            if (cursor != null && cursor.getCount() > 0) {

                while (cursor.moveToNext()) {
                    TaskListResult obj = new TaskListResult();
                    obj.tempTaskId = cursor.getInt(0);
                    obj.taskId = cursor.getString(1);
                    obj.tasktitle = cursor.getString(2);
                    obj.taskDescription = cursor.getString(3);
                    obj.duedate = cursor.getString(5).isEmpty() ? "" : Utils.convertDateStringToString(cursor.getString(5), "yyyy-MM-dd HH:mm:ss", "MM-dd-yyyy HH:mm:ss");
                    obj.start_date = cursor.getString(4).isEmpty() ? "" : Utils.convertDateStringToString(cursor.getString(4), "yyyy-MM-dd HH:mm:ss", "MM-dd-yyyy HH:mm:ss");
                    obj.prority = cursor.getString(6);
                    obj.impact = cursor.getString(7);
                    obj.status = cursor.getString(9);
                    obj.completiondate = cursor.getString(8).isEmpty() ? "" : Utils.convertDateStringToString(cursor.getString(8), "yyyy-MM-dd HH:mm:ss", "MM-dd-yyyy HH:mm:ss");
                    obj.goal_title = cursor.getString(10);
                    obj.goal_desc = cursor.getString(11);
                    objOverDueList.add(obj);
                }

            }


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (isCloseDB && db != null)
                db.close();

        }
        return objOverDueList;
    }

    /**
     * Builds one entry for each of the user's open goals, with its task totals and a red, yellow
     * or green status color computed from the days to its due date and the share of its tasks
     * still open.
     */
    public ArrayList<GoalListResult> getPIVIAnaylisyProgress(DBHelper objDB) {
        Cursor cursor = null;
        DBHelper db = null;
        boolean isCloseDB = false;
        if (objDB == null) {
            isCloseDB = true;
            db = new DBHelper(context);
        } else
            db = objDB;

        ArrayList<GoalListResult> objProgressList = new ArrayList<GoalListResult>();
        try {

            // The two subqueries count every task row linked to the goal through tempGoal_id,
            // whatever its user or OP_status, and completed_task counts only rows with status 1.
            cursor = db.query("SELECT pg.id,pg.goal_id,pg.description,pg.due_date,pg.status," +
                    "pg.completion_date,pg.image,pg.measured,pg.title as goal_title, " +
                    "(select count(*) from pivi_task as pt where pt.tempGoal_id=pg.id) as total_task ," +
                    "(select count(*) from pivi_task as pt where pt.tempGoal_id=pg.id and pt.status='1') as completed_task " +

                    "FROM pivi_goal as pg where pg.user_id='" + Pref.getStringValue(context, "User_Id", "")
                    + "' and OP_status!='" + 3 + "' " + " and pg.status='0' ");

            if (cursor != null && cursor.getCount() > 0) {

                while (cursor.moveToNext()) {
                    GoalListResult obj = new GoalListResult();
                    obj.tempId = cursor.getInt(0);
                    obj.goalId = cursor.getString(1);
                    obj.goalDescription = cursor.getString(2);
                    // Goal dates use the date-only pattern yyyy-MM-dd, unlike the task dates
                    // elsewhere in this class, which carry a time part.
                    obj.duedate = cursor.getString(3).isEmpty() ? "" : Utils.convertDateStringToString(cursor.getString(3), "yyyy-MM-dd", "MM-dd-yyyy");
                    obj.goalcompletiontype = cursor.getString(4);
                    obj.completiondate = cursor.getString(5).isEmpty() ? "" : Utils.convertDateStringToString(cursor.getString(5), "yyyy-MM-dd", "MM-dd-yyyy");
                    obj.goal_image = cursor.getString(6);
                    obj.measured = cursor.getString(7);
                    obj.goaltitle = cursor.getString(8);
                    obj.Taskcount = cursor.getString(9);
                    obj.completedTask = cursor.getString(10);
                    long days = 0;
                    // Both dates are parsed from MM-dd-yyyy, so time of day is dropped and days is
                    // a whole-day count. days is an absolute difference. Whether the goal is ahead
                    // or behind is told only by comparing todayMillis with duedateMillis.
                    Date currentDate = Utils.convertStringToDate(Utils.millisToDate(System.currentTimeMillis(), "MM-dd-yyyy"), ("MM-dd-yyyy"));
                    Date duedate = Utils.convertStringToDate(obj.duedate, "MM-dd-yyyy");

                    long todayMillis = currentDate.getTime();
                    long duedateMillis = duedate.getTime();
                    if (todayMillis >= duedateMillis)
                        days = TimeUnit.DAYS.convert(todayMillis - duedateMillis, TimeUnit.MILLISECONDS);
                    else
                        days = TimeUnit.DAYS.convert(duedateMillis - todayMillis, TimeUnit.MILLISECONDS);
                    // share of the goal's tasks still open, in percent
                    int per;

                    // Column 9 is total_task and column 10 is completed_task. A goal with no tasks
                    // gets per 0, and one with none done gets 100. Otherwise the done share is
                    // truncated first: 8 tasks with 3 done gives 300 / 8 = 37 done, so per = 63
                    // open. Due in 40 days, that goal passes both red rules, since 40 is not under
                    // 7 or 21, and turns yellow because days < 45 and per >= 60.
                    if (cursor.getInt(9) == 0) {
                        per = 0;
                    } else if (cursor.getInt(10) == 0) {
                        per = 100;
                    } else {
                        per = cursor.getInt(10) * 100 / cursor.getInt(9);
                        Utils.print("=============== COMPLETE PER  = " + per);
                        per = 100 - per;


                    }


                    // Checked in order, and the first match wins. Only a date strictly past due is
                    // red in the first branch. On the due date itself todayMillis equals duedateMillis
                    // and days is 0, so the next branch decides. Example: due in 10 days with 8
                    // tasks and 5 done gives per 38, which turns red through the 21-day rule. With
                    // days at most 45 and per from 20 to under 60 (say 30 days and per 40), no
                    // branch matches and this method leaves color unset.
                    if (todayMillis > duedateMillis) {
                        //due date is Over
                        obj.color = "red";
                    } else if (todayMillis <= duedateMillis && ((days < 7 && per > 10) || (days < 21 && per >= 30))) {

                        //under 7 days left with over 10% open, or under 21 days left with 30% open
                        obj.color = "red";

                    } else if (todayMillis <= duedateMillis && (days < 45 && per >= 60)) {
                        //under 45 days left with 60% open
                        obj.color = "yellow";

                    } else if (todayMillis <= duedateMillis && (days > 45)) {
                        // Only more than 45 days counts here, so a goal exactly 45 days away falls
                        // through to the per checks below.
                        obj.color = "green";
                    } else if (per < 20) {
                        // Reached for any goal not past due that missed the earlier branches; for
                        // example 30 days left with per 15 is green, while per 40 at 30 days stays
                        // unset.
                        obj.color = "green";
                    } else if (days <= 7 && per < 10) {
                        obj.color = "green";
                    }


                    // Debug output of the inputs and the chosen color, one line per goal; it has
                    // no effect on the result.
                    Utils.print("============getPIVIAnaylisyProgress = Taskcount >>> " + obj.Taskcount + " < completedTask < " + obj.completedTask + " :per: " + per + " : dayDiff : " + days + " :: is OLD :: " + (todayMillis >= duedateMillis) + " :: DUE DATE :: " + obj.duedate + ":: COLOR  ::" + obj.color);
                    objProgressList.add(obj);
                }

            }


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (isCloseDB && db != null)
                db.close();
        }
        return objProgressList;
    }

    /**
     * Returns the zone breakdown of open tasks either for one goal or, when objGoalID is All, for
     * all of the user's tasks; zone labels and the truncated integer percentage work as in
     * getPIVIAnaylisyZone.
     */
    public ArrayList<PieAnalysisResult> getMYPIVIAnaylisy(String objGoalID) {
        ArrayList<PieAnalysisResult> objPiviList = new ArrayList<PieAnalysisResult>();
        Cursor cursor = null;
        DBHelper db = new DBHelper(context);
        try {

            // Any letter case of all selects the user-wide branch; a null objGoalID throws here
            // inside the try, so the method prints the error and returns an empty list.
            if (!objGoalID.toLowerCase().equalsIgnoreCase("All")) {

                // The goal id is quoted through sqlText in the executed query; the denominator
                // subquery counts the goal's open tasks without the user_id or OP_status
                // conditions used by the outer query.
                cursor = db.query("SELECT zone, count(zone) as count_zone, " +
                        "(count(zone)*100/(select count(*) from pivi_task where tempGoal_id='"
                        + sqlText(objGoalID) + "' and status='0')) as percentage FROM pivi_task where tempGoal_id='" + sqlText(objGoalID) + "' and " + " user_id='"
                        + Pref.getStringValue(context, "User_Id", "")
                        + "' and OP_status!='" + 3 + "' "
                        + " and status='0' group by zone");
                Utils.print("======== 11111111 getMYPIVIAnaylisy Query >> "
                        + "SELECT zone, count(zone) as count_zone, " +
                        "(count(zone)*100/(select count(*) from pivi_task where tempGoal_id="
                        + objGoalID + " and status='0')) as percentage FROM pivi_task where tempGoal_id=" + objGoalID + " and " + " user_id='"
                        + Pref.getStringValue(context, "User_Id", "")
                        + "' and OP_status!='" + 3 + "' "
                        + " and status='0' group by zone");
            } else {
                // In the All branch the percentage is taken over all of the user's open tasks, so
                // it matches the shares returned by getPIVIAnaylisyZone for the same data.
                cursor = db.query("SELECT zone, count(zone) as count_zone, (count(zone)*100/(select count(*) from pivi_task where status='0' and user_id="
                        + Pref.getStringValue(context, "User_Id", "")
                         + ")) as percentage" +
                        " FROM  pivi_task where " +
                        "user_id='" + Pref.getStringValue(context, "User_Id", "") + "' " +
                        "and OP_status!='" + 3 + "' " +
                        " and status='0' group by zone");
                Utils.print("======== 2222 getMYPIVIAnaylisy Query >> "
                        + "SELECT zone, count(zone) as count_zone, (count(zone)*100/(select count(*) from pivi_task where status='0' and user_id="
                        + Pref.getStringValue(context, "User_Id", "") +")) as percentage" +
                        " FROM  pivi_task where " +
                        "user_id='" + Pref.getStringValue(context, "User_Id", "") + "' " +
                        "and OP_status!='" + 3 + "' " +
                        " and status='0' group by zone");
            }

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    PieAnalysisResult obj = new PieAnalysisResult();

                    if (cursor.getInt(0) == 1) {
                        obj.zone = "Grow";
                    } else if (cursor.getInt(0) == 2) {
                        obj.zone = "Control";
                    } else if (cursor.getInt(0) == 3) {
                        obj.zone = "Watch";
                    } else if (cursor.getInt(0) == 4) {
                        obj.zone = "Reduce";
                    }

                    obj.count = cursor.getString(1);
                    obj.percentage = cursor.getString(2);
                    objPiviList.add(obj);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (db != null)
                db.close();
        }
        return objPiviList;
    }

    /**
     * Returns every open task of one goal, or of the whole user when objGoalID is All, split into
     * four lists by the task's type column; the query has no due-date condition.
     */
    public HashMap<Integer, ArrayList<TaskListResult>> getMYPIVIAnaylisyOverDue(final String objGoalID) {

        DBHelper db = new DBHelper(context);
        Cursor cursor = null;

        boolean isCloseDB = true;
        ArrayList<TaskListResult> objAdvanceMutalList = new ArrayList<TaskListResult>();
        ArrayList<TaskListResult> objAdvanceTheirList = new ArrayList<TaskListResult>();
        ArrayList<TaskListResult> objAdvanceYourList = new ArrayList<TaskListResult>();
        ArrayList<TaskListResult> objLowBenefitList = new ArrayList<TaskListResult>();

        HashMap<Integer, ArrayList<TaskListResult>> objMap = new HashMap<Integer, ArrayList<TaskListResult>>();

        try {

            // The goal branch filters only by tempGoal_id and does not add the user_id condition
            // that the All branch uses.
            if (!objGoalID.toLowerCase().equalsIgnoreCase("All")) {
                cursor = db.query("select id,task_id ,title,description,start_date,due_date,priority_type,impact_type,completion_date,status,type," +
                        " (select pivi_goal.title from pivi_goal where pivi_goal.id=pivi_task.tempGoal_id) as goal_title," +
                        "(select pivi_goal.description from pivi_goal where pivi_goal.id=pivi_task.tempGoal_id) as goal_desc " +

                        "from pivi_task where tempGoal_id='" + sqlText(objGoalID)
                        + "' and OP_status!='" + 3 + "' "
                        + " and status='0' ");
            } else {
                cursor = db.query("select id,task_id ,title,description,start_date,due_date,priority_type,impact_type,completion_date,status,type," +
                        " (select pivi_goal.title from pivi_goal where pivi_goal.id=pivi_task.tempGoal_id) as goal_title," +
                        "(select pivi_goal.description from pivi_goal where pivi_goal.id=pivi_task.tempGoal_id) as goal_desc " +
                        "from pivi_task where user_id='"
                        + Pref.getStringValue(context, "User_Id", "")
                        + "' and OP_status!='" + 3 + "' "
                        + " and status='0' ");
            }

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    TaskListResult obj = new TaskListResult();
                    obj.tempTaskId = cursor.getInt(0);
                    obj.taskId = cursor.getString(1);
                    obj.tasktitle = cursor.getString(2);
                    obj.taskDescription = cursor.getString(3);
                    obj.prority = cursor.getString(6);
                    obj.impact = cursor.getString(7);
                    // due_date is read with the pattern yyyy-MM-dd HH:mm and written as MM-dd-yyyy
                    // HH:mm:ss, so seconds in the output come from the parsed value, not from the
                    // stored text.
                    obj.duedate = cursor.getString(5).isEmpty() ? "" : Utils.convertDateStringToString(cursor.getString(5), "yyyy-MM-dd HH:mm", "MM-dd-yyyy HH:mm:ss");
                    // The text 0000-00-00 in completion_date is treated as no completion and
                    // becomes an empty string; any other value is kept exactly as stored, without
                    // the MM-dd-yyyy reformatting applied to the other dates.
                    if (cursor.getString(8).trim().equalsIgnoreCase("0000-00-00"))
                        obj.completiondate = "";
                    else
                        obj.completiondate = cursor.getString(8);
                    obj.start_date = cursor.getString(4).isEmpty() ? "" : Utils.convertDateStringToString(cursor.getString(4), "yyyy-MM-dd HH:mm:ss", "MM-dd-yyyy HH:mm:ss");
                    obj.goal_title = cursor.getString(11);
                    obj.goal_desc = cursor.getString(12);
                    obj.status = cursor.getString(9);

                    // type 1 goes to the their list, 2 to mutual, 3 to your and 4 to low benefit;
                    // rows with any other type are read but dropped.
                    if (cursor.getInt(10) == 1) {
                        objAdvanceTheirList.add(obj);
                    } else if (cursor.getInt(10) == 2) {
                        objAdvanceMutalList.add(obj);
                    } else if (cursor.getInt(10) == 3) {
                        objAdvanceYourList.add(obj);
                    } else if (cursor.getInt(10) == 4) {
                        objLowBenefitList.add(obj);
                    }

                }
            }


            // Map keys are 0 for type 1, 1 for type 2, 2 for type 3 and 3 for type 4. The puts run
            // only after the loop finishes, so an exception while reading rows leaves the map
            // empty and get(0) returns null for the caller.
            objMap.put(0, objAdvanceTheirList);
            objMap.put(1, objAdvanceMutalList);
            objMap.put(2, objAdvanceYourList);
            objMap.put(3, objLowBenefitList);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (isCloseDB && db != null)
                db.close();


        }
        return objMap;
    }

    /**
     * Walks back over five calendar months and, for each one, gathers the user's completed tasks
     * by completion month and their still-open tasks by due month. It returns both task lists plus
     * one count entry per month for each kind, packed into a ValueBean.
     */
    public ValueBean taskcompletionanalysis() {
        String current_month_firstDate;
        String current_month_lastDate;
        Cursor cursor = null;
        DBHelper db = new DBHelper(context);
        Calendar cal1 = Calendar.getInstance();
        ArrayList<TaskListResult> objListCompletedTask = new ArrayList<TaskListResult>();
        ArrayList<TaskListResult> objListInCompletedTask = new ArrayList<TaskListResult>();
        ArrayList<CompletionListResult> objListCompleted = new ArrayList<CompletionListResult>();
        ArrayList<CompletionListResult> objListInCompleted = new ArrayList<CompletionListResult>();
        try {
            // walks back over the current and the four previous months
            for (int i = 1; i <= 5; i++) {

                int year = cal1.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, so one is added to get 1 to 12 for the padded
                // month text.
                int month = cal1.get(Calendar.MONTH) + 1;
                if (month == 0 || month == 0) {
                    month = 12;
                    year = year - 1;
                }

                current_month_firstDate = year + "-" + Utils.pad(month) + "-01";
                // The last day comes from getActualMaximum for the month cal1 is currently set to,
                // for example 29 or 28 for month 2 depending on leap year; it is always two
                // digits, so no padding is needed.
                current_month_lastDate = year + "-" + Utils.pad(month) + "-" + cal1.getActualMaximum(Calendar.DAY_OF_MONTH);

                // Completed tasks are picked by DATE(completion_date) inside the month, and status
                // must be 1; the user id is appended without quotes.
                cursor = db.query("select id,task_id,title,description,due_date,impact_type,priority_type, completion_date ,"
                        + "(select pivi_goal.title from pivi_goal where pivi_goal.id=p.tempGoal_id) as goal_title," +
                        "(select pivi_goal.description from pivi_goal where pivi_goal.id=p.tempGoal_id) as goal_desc " +
                        ",tempGoal_id,goal_id" +
                        " from pivi_task as p where DATE(p.completion_date) between '" + current_month_firstDate + "' and '" + current_month_lastDate +
                        "' and OP_status!='" + 3 +
                        "' and p.status='1' and p.user_id=" + Pref.getStringValue(context, "User_Id", ""));

                // A count entry is added for every month, even when no rows match, so each of the
                // two count lists always ends with five entries in the normal flow.
                CompletionListResult completedResult = new CompletionListResult();
                completedResult.total_task = cursor == null ? "0" : String.valueOf(cursor.getCount());
                completedResult.start_date = current_month_firstDate;
                objListCompleted.add(completedResult);

                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {

                        TaskListResult obj = new TaskListResult();
                        obj.tempTaskId = cursor.getInt(0);
                        obj.taskId = cursor.getString(1);
                        obj.tasktitle = cursor.getString(2);
                        obj.taskDescription = cursor.getString(3);
                        // start_date is set to the first day of the month being read, not to the
                        // task's own start date, so callers can group the tasks by month through
                        // this field.
                        obj.start_date = Utils.convertDateStringToString(current_month_firstDate + " 00:00:00", "yyyy-MM-dd HH:mm:ss", "MM-dd-yyyy HH:mm:ss");
                        obj.prority = cursor.getString(6);
                        obj.impact = cursor.getString(5);
                        obj.duedate = cursor.getString(4).isEmpty() ? "" : Utils.convertDateStringToString(cursor.getString(4), "yyyy-MM-dd HH:mm:ss", "MM-dd-yyyy HH:mm:ss");
                        obj.completiondate = cursor.getString(7).isEmpty() ? "" : Utils.convertDateStringToString(cursor.getString(7), "yyyy-MM-dd", "MM-dd-yyyy");
                        obj.goal_title = cursor.getString(8);
                        obj.goal_desc = cursor.getString(9);
                        obj.tempGoalId = cursor.getInt(10);
                        obj.goalid = cursor.getString(11);
                        obj.status = "1";
                        objListCompletedTask.add(obj);
                    }
                }


                if (cursor != null && !cursor.isClosed())
                    cursor.close();
                cursor = null;

                // Open tasks are picked by the month of their due_date and status 0, so a task
                // appears under the month it is due in, not the month it was created.
                cursor = db.query("select id,task_id,title,description,due_date,impact_type,priority_type, completion_date , "
                        + "(select pivi_goal.title from pivi_goal where pivi_goal.id=p.tempGoal_id) as goal_title," +
                        "(select pivi_goal.description from pivi_goal where pivi_goal.id=p.tempGoal_id) as goal_desc" +
                        ",tempGoal_id,goal_id " +
                        " from pivi_task as p where DATE(p.due_date) between '" + current_month_firstDate + "' and '" + current_month_lastDate +
                        "' and OP_status!='" + 3 +
                        "' and p.status='0' and p.user_id=" + Pref.getStringValue(context, "User_Id", ""));

                CompletionListResult inCompletedResult = new CompletionListResult();
                inCompletedResult.total_task = cursor == null ? "0" : String.valueOf(cursor.getCount());
                inCompletedResult.start_date = current_month_firstDate;
                objListInCompleted.add(inCompletedResult);

                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {

                        TaskListResult obj = new TaskListResult();
                        obj.tempTaskId = cursor.getInt(0);
                        obj.taskId = cursor.getString(1);
                        obj.tasktitle = cursor.getString(2);
                        obj.taskDescription = cursor.getString(3);
                        obj.start_date = Utils.convertDateStringToString(current_month_firstDate + " 00:00:00", "yyyy-MM-dd HH:mm:ss", "MM-dd-yyyy HH:mm:ss");
                        obj.prority = cursor.getString(6);
                        obj.impact = cursor.getString(5);
                        obj.duedate = cursor.getString(4).isEmpty() ? "" : Utils.convertDateStringToString(cursor.getString(4), "yyyy-MM-dd kk:mm", "MM-dd-yyyy HH:mm:ss");
                        obj.completiondate = cursor.getString(7).isEmpty() ? "" : Utils.convertDateStringToString(cursor.getString(7), "yyyy-MM-dd", "MM-dd-yyyy");
                        obj.goal_title = cursor.getString(8);
                        obj.goal_desc = cursor.getString(9);
                        obj.status = "0";
                        obj.tempGoalId = cursor.getInt(10);
                        obj.goalid = cursor.getString(11);
                        objListInCompletedTask.add(obj);
                    }
                }

                if (cursor != null && !cursor.isClosed())
                    cursor.close();


                cursor = null;


                // Steps the calendar back one month; Calendar rolls month 1 back to month 12 of
                // the previous year and clamps the day of month, so starting on day 31 never skips
                // a shorter month.
                cal1.add(Calendar.MONTH, -1);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (db != null)
                db.close();


        }

        // Only the completed counts are sorted, oldest month first, by parsing each start_date;
        // the open counts stay in loop order, newest month first.
        Collections.sort(objListCompleted, new Comparator<CompletionListResult>() {
            public int compare(CompletionListResult o1, CompletionListResult o2) {
                Date date1 = Utils.convertStringToDate(o1.start_date, "yyyy-MM-dd");
                Date date2 = Utils.convertStringToDate(o2.start_date, "yyyy-MM-dd");

                return date1.compareTo(date2);
            }
        });


        // Key 0 holds completed items and key 1 open items in both maps: objList carries the tasks
        // and objList1 the per-month counts.
        ValueBean bean = new ValueBean();
        bean.objList = new HashMap<Integer, ArrayList<TaskListResult>>();
        bean.objList1 = new HashMap<Integer, ArrayList<CompletionListResult>>();
        bean.objList.put(0, objListCompletedTask);
        bean.objList.put(1, objListInCompletedTask);
        bean.objList1.put(0, objListCompleted);
        bean.objList1.put(1, objListInCompleted);


        return bean;
    }

    /**
     * Returns the user's open tasks due in the given month and year; month is zero-padded first,
     * so 3 and 03 give the same range.
     */
    public ArrayList<TaskListResult> taskmonthlist(String month, String year) {
        ArrayList<TaskListResult> objList = null;
        DBHelper db = new DBHelper(context);
        Cursor cursor = null;
        try {
        	month =  Utils.pad(month);
            objList = new ArrayList<TaskListResult>();
            String firstDate = year + "-" + month + "-" + "01";
            // Day 31 is used for every month, which still works because DATE(due_date) is compared
            // as text: for month 02 the range 02-01 to 02-31 covers every February date and no
            // March date.
            String lastDate = year + "-" + month + "-" + "31";


            cursor = db.query("select id,task_id,tempGoal_id,goal_id,title,description,due_date,impact_type,priority_type,status,completion_date " +
                    " from pivi_task where status='0' and user_id='" + Pref.getStringValue(context, "User_Id", "") + "'"
                    + " and OP_status!='" + 3 + "' "
                    + " and DATE(due_date) between '" + sqlText(firstDate) + "' And '" + sqlText(lastDate) + "'");

            Utils.print("taskmonthlist >>> " +
                    "select id,task_id,tempGoal_id,goal_id,title,description,due_date,impact_type,priority_type,status,completion_date " +
                    " from pivi_task where status='0' and user_id='" + Pref.getStringValue(context, "User_Id", "") + "'"
                    + " and OP_status!='" + 3 + "' "
                    + " and DATE(due_date) between '" + firstDate + "' And '" + lastDate + "'");

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {

                    TaskListResult obj = new TaskListResult();
                    obj.tempTaskId = cursor.getInt(0);
                    obj.taskId = cursor.getString(1);
                    obj.tempGoalId = cursor.getInt(2);
                    obj.goalid = cursor.getString(3);
                    obj.tasktitle = cursor.getString(4);
                    obj.taskDescription = cursor.getString(5);
                    // due_date and completion_date are read with the date-only pattern yyyy-MM-dd
                    // and written as MM-dd-yyyy.
                    obj.duedate = cursor.getString(6).isEmpty() ? "" : Utils.convertDateStringToString(cursor.getString(6), "yyyy-MM-dd", "MM-dd-yyyy");
                    obj.impact = cursor.getString(7);
                    obj.prority = cursor.getString(8);
                    obj.status = cursor.getString(9);
                    obj.completiondate = cursor.getString(10).isEmpty() ? "" : Utils.convertDateStringToString(cursor.getString(10), "yyyy-MM-dd", "MM-dd-yyyy");
                    objList.add(obj);
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (db != null)
                db.close();


        }
        return objList;

    }

    /**
     * Returns every task of the user, whatever its status, whose due date falls on checkDate,
     * together with its goal's title, description and image.
     */
    public ArrayList<CalenderTaskListResult> taskdatelist(String checkDate) {
        ArrayList<CalenderTaskListResult> objList = null;
        DBHelper db = new DBHelper(context);
        Cursor cursor = null;
        try {
            objList = new ArrayList<CalenderTaskListResult>();

            // SQLite date() yields yyyy-MM-dd text, so checkDate must be in that exact form to
            // match; the stored user id is trimmed here before comparison.
            cursor = db.query("select pt.id,pt.task_id,pt.tempGoal_id,pt.goal_id,pt.title,pt.description,pt.due_date," +
                    "pt.impact_type,pt.priority_type,pt.status,pt.completion_date," +
                    "(select title from pivi_goal as pg where pg.id=pt.tempGoal_id) as goaltitle," +
                    "(select description from pivi_goal as pg where pg.id=pt.tempGoal_id) as goaldescription," +
                    "(select image from pivi_goal as pg where pg.id=pt.tempGoal_id) as goalimage " +

                    "from pivi_task as pt where date(pt.due_date) = '" + sqlText(checkDate) + "' "
                    + "and user_id='" + Pref.getStringValue(context, "User_Id", "").trim() + "' and OP_status!='" + 3 + "'");

            Utils.print("==========taskdatelist >>> select pt.id,pt.task_id,pt.tempGoal_id,pt.goal_id,pt.title,pt.description,pt.due_date," +
                    "pt.impact_type,pt.priority_type,pt.status,pt.completion_date," +
                    "(select title from pivi_goal as pg where pg.id=pt.tempGoal_id) as goaltitle," +
                    "(select description from pivi_goal as pg where pg.id=pt.tempGoal_id) as goaldescription," +
                    "(select image from pivi_goal as pg where pg.id=pt.tempGoal_id) as goalimage " +

                    "from pivi_task as pt where date(pt.due_date) = '" + checkDate + "' "
                    + "and user_id='" + Pref.getStringValue(context, "User_Id", "").trim() + "' and OP_status!='" + 3 + "'");

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {

                    CalenderTaskListResult obj = new CalenderTaskListResult();
                    obj.tempTaskId = cursor.getString(0);
                    obj.taskId = cursor.getString(1);
                    obj.tempGoalId = cursor.getString(2);
                    obj.goalid = cursor.getString(3);
                    obj.tasktitle = cursor.getString(4);
                    obj.taskDescription = cursor.getString(5);
                    obj.duedate = cursor.getString(6).isEmpty() ? "" : Utils.convertDateStringToString(cursor.getString(6), "yyyy-MM-dd", "MM-dd-yyyy");
                    obj.impact = cursor.getString(7);
                    obj.prority = cursor.getString(8);
                    obj.status = cursor.getString(9);
                    obj.completiondate = cursor.getString(10).isEmpty() ? "" : Utils.convertDateStringToString(cursor.getString(10), "yyyy-MM-dd", "MM-dd-yyyy");
                    obj.GoalTitle = cursor.getString(11);
                    obj.GoalDesc = cursor.getString(12);
                    obj.GoalImage = cursor.getString(13);
                    objList.add(obj);
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (db != null)
                db.close();


        }

        // objList is created before the query runs, so this size call cannot meet a null list.
        Utils.print("============ SIZE >> " + objList.size());
        return objList;
    }

    /**
     * Lists every task of the user regardless of status, splitting start_date and due_date into
     * separate date and time strings for the scheduler.
     */
    public ArrayList<SchedulerListResult> scheduler() {

        ArrayList<SchedulerListResult> objList = null;
        DBHelper db = new DBHelper(context);
        Cursor cursor = null;
        try {

            objList = new ArrayList<SchedulerListResult>();
            cursor = db.query("select pt.id,pt.task_id,pt.title,pt.description,pt.start_date,pt.due_date,pt.zone,pt.calendar_task_id" +
                    " from pivi_task as pt where user_id= '" + Pref.getStringValue(context, "User_Id", "") + "'"
                    + " and OP_status!='" + 3 + "'");

            Utils.print("============ Scheduler >> " +
                    "select pt.id,pt.task_id,pt.title,pt.description,pt.start_date,pt.due_date,pt.zone,pt.calendar_task_id" +
                    " from pivi_task as pt where user_id= '" + Pref.getStringValue(context, "User_Id", "") + "'"
                    + " and OP_status!='" + 3 + "'");

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {

                    SchedulerListResult obj = new SchedulerListResult();
                    obj.tempID = cursor.getString(0);
                    obj.taskId = cursor.getString(1);
                    obj.tasktitle = cursor.getString(2);
                    obj.taskDescription = cursor.getString(3);
                    obj.Startdate = cursor.getString(4).isEmpty() ? "" : Utils.convertDateStringToString(cursor.getString(4), "yyyy-MM-dd HH:mm:ss", "MM-dd-yyy");
                    // The same stored start value is converted twice with different output
                    // patterns, once for the date part and once for the time part; an empty value
                    // gives two empty strings.
                    obj.StartTime = cursor.getString(4).isEmpty() ? "" : Utils.convertDateStringToString(cursor.getString(4), "yyyy-MM-dd HH:mm:ss", "HH:mm:ss");
                    obj.Enddate = cursor.getString(5).isEmpty() ? "" : Utils.convertDateStringToString(cursor.getString(5), "yyyy-MM-dd HH:mm:ss", "MM-dd-yyy");
                    obj.EndTime = cursor.getString(5).isEmpty() ? "" : Utils.convertDateStringToString(cursor.getString(5), "yyyy-MM-dd HH:mm:ss", "HH:mm:ss");
                    obj.zone = cursor.getString(6);
                    // calendar_task_id is read as an int, so the caller sees a number rather than
                    // text for the link to its calendar entry.
                    obj.calendarTaskid = cursor.getInt(7);
                    objList.add(obj);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (db != null)
                db.close();
        }
        return objList;
    }

    /**
     * For five calendar months, newest first, collects completed-task counts per zone, then sorts
     * the months oldest first. It then loads every completed task in the whole five-month span
     * into objBean.objListtask.
     */
    public ValueBean piviByProgressAnalysis() {

        Cursor cursor = null;
        DBHelper db = new DBHelper(context);
        Calendar cal = Calendar.getInstance();

        ValueBean objBean = new ValueBean();
        String compFirstDate = null;
        String compLastDate = null;
        String current_month_firstDate = null;
        String current_month_lastDate = null;

        try {

            // walks back over the current and the four previous months
            for (int i = 1; i <= 5; i++) {

                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH) + 1;
                if (month == 0 || month == 0) {
                    month = 12;
                    year = year - 1;
                }

                current_month_firstDate = year + "-" + Utils.pad(month) + "-01";
                current_month_lastDate = year + "-" + Utils.pad(month) + "-" + Utils.pad(cal.getActualMaximum(Calendar.DAY_OF_MONTH));

                // The first pass sets the end of the span to the current month's last day, and the
                // fifth pass sets the start to the first day four months back; for example, with
                // month 3 current the span runs from 11-01 of the previous year to the end of
                // month 3.
                if (i == 1) {
                    compLastDate = year + "-" + Utils.pad(month) + "-" + Utils.pad(cal.getActualMaximum(Calendar.DAY_OF_MONTH));
                } else if (i == 5) {
                    compFirstDate = year + "-" + Utils.pad(month) + "-01";
                }

                // Grouping by zone gives one row per zone that has completions in the month;
                // total_record counts that zone's completed tasks in the same month through a
                // correlated subquery.
                cursor = db.query("select p.zone as zone, " +

                        "(select count(p1.id) from pivi_task as p1 WHERE p1.zone=p.zone and p1.status='1' and p1.user_id='"
                        + Pref.getStringValue(context, "User_Id", "") + "' and DATE(p1.completion_date) between '" + current_month_firstDate + "' and '" + current_month_lastDate + "') total_record " +
                        "from pivi_task as p where DATE(p.completion_date) between '" + current_month_firstDate + "' and '" + current_month_lastDate + "' " +
                        "and p.status='1' and p.user_id='" + Pref.getStringValue(context, "User_Id", "") + "'" +
                        " and OP_status!='" + 3 + "' " +
                        " group by zone");

                // A month entry is added even when no zone matched, so the chart always gets five
                // dated entries, some with empty arrayProgressdata.
                PiviByProgressAnalysisResult obj = new PiviByProgressAnalysisResult();
                obj.date = current_month_firstDate;
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {

                        PiviByProgressAnalysisDataResult childobj = new PiviByProgressAnalysisDataResult();
                        childobj.zone = cursor.getString(0);
                        childobj.total_record = cursor.getString(1);

                        obj.arrayProgressdata.add(childobj);
                    }
                }
                // The cursor is closed on every pass before the next query replaces it, so at most
                // one month's cursor is open at a time.
                if (cursor != null)
                    cursor.close();

                objBean.objListProgressAnalysis.add(obj);
                cal.add(Calendar.MONTH, -1);
            }

            // Entries are parsed back from their yyyy-MM-dd date and put in ascending order,
            // oldest month first.
            Collections.sort(objBean.objListProgressAnalysis, new Comparator<PiviByProgressAnalysisResult>() {
                public int compare(PiviByProgressAnalysisResult o1, PiviByProgressAnalysisResult o2) {
                    Date date1 = Utils.convertStringToDate(o1.date, "yyyy-MM-dd");
                    Date date2 = Utils.convertStringToDate(o2.date, "yyyy-MM-dd");

                    return date1.compareTo(date2);
                }
            });

            if (cursor != null && !cursor.isClosed())
                cursor.close();
            cursor = null;

            // compFirstDate and compLastDate were both set by the loop above; the query lists
            // every completed task in the five-month span, not split by month.
            cursor = db.query("select id,task_id,tempGoal_id,goal_id,title,description,due_date,impact_type,priority_type,completion_date from pivi_task as p where DATE(completion_date) between '" + compFirstDate + "' and '" + compLastDate + "' "
                    + "and p.status='1' and p.user_id='" + Pref.getStringValue(context, "User_Id", "")
                    + "' and OP_status!='" + 3 + "' "
                    + " ");

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {

                    TaskListResult obj = new TaskListResult();
                    obj.tempTaskId = cursor.getInt(0);
                    obj.taskId = cursor.getString(1);
                    obj.tempGoalId = cursor.getInt(2);
                    obj.goalid = cursor.getString(3);
                    obj.tasktitle = cursor.getString(4);
                    obj.taskDescription = cursor.getString(5);
                    obj.duedate = cursor.getString(6).isEmpty() ? "" : Utils.convertDateStringToString(cursor.getString(6), "yyyy-MM-dd HH:mm", "MM-dd-yyyy HH:mm:ss");
                    obj.impact = cursor.getString(7);
                    obj.prority = cursor.getString(8);
                    obj.completiondate = cursor.getString(9).isEmpty() ? "" : Utils.convertDateStringToString(cursor.getString(9), "yyyy-MM-dd", "MM-dd-yyyy");
                    objBean.objListtask.add(obj);
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (db != null)
                db.close();
        }

        return objBean;
    }

    /**
     * Collects the images of the user's goals and the user's profile picture that still point to a
     * local file and whose rows have OP_status 1 or 2. Each entry is tagged with a tableType so
     * updateImagePathData later knows which table and key to write.
     */
    public ArrayList<ImageBean> getOfflineUplodadeImage() {
        ArrayList<ImageBean> imgList = null;
        Cursor cursor = null;
        DBHelper db = new DBHelper(context);
        try {

            // Only rows with OP_status 1 or 2 are read; goal rows from other users are excluded by
            // the user_id condition.
            cursor = db.query("SELECT id, goal_id,image  FROM pivi_goal WHERE (OP_status ='"
                    + 1 + "' OR  OP_status ='"
                    + 2 + "') AND user_id ='"
                    + Pref.getStringValue(context, "User_Id", "") + "'");
            imgList = new ArrayList<ImageBean>();
            if ((cursor != null) && (cursor.getCount() > 0)) {
                while (cursor.moveToNext()) {
                    // only local file paths still need uploading
                    if (cursor.getString(2).trim().contains("/")) {
                        ImageBean obj = new ImageBean();
                        obj.tempId = cursor.getString(0);
                        obj.liveId = cursor.getString(1).trim();
                        obj.imgPath = cursor.getString(2);
                        // Goal images carry the local row id in tempId, which updateImagePathData
                        // uses as its key, and the goal_id column as liveId.
                        obj.tableType = 1;
                        imgList.add(obj);
                    }
                }
            }

            if (cursor != null && !cursor.isClosed())
                cursor.close();

            cursor = null;
            // The cursor from the goal query was closed above, so the same variable can now hold
            // the profile query.
            cursor = db.query("SELECT user_id,profilePic  FROM pivi_users WHERE (OP_status ='"
                    + 1 + "' OR  OP_status ='"
                    + 2 + "') AND user_id ='" + Pref.getStringValue(context, "User_Id", "") + "'");
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    if (cursor.getString(1).trim().contains("/")) {
                        ImageBean obj = new ImageBean();
                        obj.liveId = cursor.getString(0).trim();
                        obj.imgPath = cursor.getString(1);
                        // Profile entries set no tempId, because updateImagePathData keys
                        // pivi_users by liveId, which holds the user_id value.
                        obj.tableType = 2;
                        imgList.add(obj);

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
        return imgList;
    }

    /**
     * For tableType 1, pivi_goal is updated by local id. For tableType 2, pivi_users is updated by
     * matching user_id against liveId. Any other value writes nothing.
     */
    public void updateImagePathData(ImageBean obj) {
        DBHelper db = new DBHelper(context);
        Cursor cr = null;
        try {

            if (obj.tableType == 1) {
                // Both the path and the key go through sqlText, so a path containing a single
                // quote still forms a valid statement.
                db.execute("UPDATE  pivi_goal SET image ='" + sqlText(obj.imgPath) + "' WHERE id='" + sqlText(obj.tempId) + "'");
            } else if (obj.tableType == 2) {
                db.execute("UPDATE  pivi_users SET profilePic ='" + sqlText(obj.imgPath) + "' WHERE user_id='" + sqlText(obj.liveId) + "'");
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cr != null && !cr.isClosed())
                cr.close();
            if (db != null)
                db.close();
        }
    }
}
