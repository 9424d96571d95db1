/*
 * Stores tasks in the local pivi_task table for the user id kept in preferences, and tracks sync
 * with a server through the OP_status column. In that column, 0 is a synced row, 1 is a local add
 * that has not been sent yet, and 3 is a row marked as deleted. insertTask and updateTask make
 * local changes: they check that the title is unique, derive zone and type from impact and
 * priority, and store the caller's OP_status. deleteTask removes a row or marks it with 3.
 * getofflineTaskList picks rows by OP_status for upload, and updateOfflineTaskData and
 * updateCalendarId write the server's answer back. insertUpdateOnlineTask merges tasks sent by the
 * server. Each method closes its DBHelper in finally, including one the caller passed in, so a
 * caller's helper can't be reused afterwards.
 */
package com.melvavia.bll;

import android.content.Context;
import android.database.Cursor;

import com.melvavia.Model.TaskListResult;
import com.melvavia.data.DBHelper;
import com.melvavia.data.Pref;
import com.melvavia.data.Utils;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Each public method opens and closes its own database helper, so no connection state lives
 * between calls; only the Context is kept.
 */
public class TaskBll {
	/**
	 * Used to build DBHelper and CommonBll instances and to read the "User_Id" preference that
	 * scopes nearly every query.
	 */
	public Context context;

	public TaskBll(Context con) {
		this.context = con;
	}

	/**
	 * for calculate the zone and type.
	 * 
	 * @param taskBean
	 * @return updated calculation of zone and type.
	 */
	private TaskListResult updateZoneAndType(TaskListResult taskBean) {
		// Maps impact and priority (each "1" to "3") to zone and type. (3,3) and (3,2) give zone
		// 4, type 4. (2,3), (1,3) and (1,2) give 3/3. (2,2), (3,1) and (2,1) give zone 2, type 1.
		// (1,1) gives zone 1, type 2. Example: impact "2" with priority "3" falls to the third
		// branch and sets zone "3", type "3". Any other pair leaves zone and type untouched. A
		// null impact or priority throws NullPointerException.
		if (taskBean.impact.equalsIgnoreCase("3")
				&& taskBean.prority.equalsIgnoreCase("3")) {
			taskBean.zone = "4";
			taskBean.type = "4";
		} else if (taskBean.impact.equalsIgnoreCase("3")
				&& taskBean.prority.equalsIgnoreCase("2")) {
			taskBean.zone = "4";
			taskBean.type = "4";
		} else if (taskBean.impact.equalsIgnoreCase("2")
				&& taskBean.prority.equalsIgnoreCase("3")) {
			taskBean.zone = "3";
			taskBean.type = "3";
		} else if (taskBean.impact.equalsIgnoreCase("1")
				&& taskBean.prority.equalsIgnoreCase("3")) {
			taskBean.zone = "3";
			taskBean.type = "3";
		} else if (taskBean.impact.equalsIgnoreCase("1")
				&& taskBean.prority.equalsIgnoreCase("2")) {
			taskBean.zone = "3";
			taskBean.type = "3";
		} else if (taskBean.impact.equalsIgnoreCase("2")
				&& taskBean.prority.equalsIgnoreCase("2")) {
			// From here the type no longer equals the zone: this group gets type 1 and the (1,1)
			// case gets type 2.
			taskBean.zone = "2";
			taskBean.type = "1";
		} else if (taskBean.impact.equalsIgnoreCase("3")
				&& taskBean.prority.equalsIgnoreCase("1")) {
			taskBean.zone = "2";
			taskBean.type = "1";
		} else if (taskBean.impact.equalsIgnoreCase("2")
				&& taskBean.prority.equalsIgnoreCase("1")) {
			taskBean.zone = "2";
			taskBean.type = "1";
		} else if (taskBean.impact.equalsIgnoreCase("1")
				&& taskBean.prority.equalsIgnoreCase("1")) {
			taskBean.zone = "1";
			taskBean.type = "2";
		}
		// Returns the same instance it changed, so callers that ignore the return still see the
		// new zone and type.
		return taskBean;
	}

	/**
	 * Adds a local task and returns "" on success. Otherwise it returns a rule message ("Title
	 * already exist.", "Task date is later than the goal date.") or an exception's message.
	 * opStatus is stored as given in OP_status.
	 */
	public String insertTask(TaskListResult taskBean, DBHelper dbHelper,
			int opStatus) {

		// A helper passed in by the caller is closed in finally along with one made here.
		if (dbHelper == null) {
			dbHelper = new DBHelper(context);
		}
		Cursor cursorRe = null;
		try {
			// ========= goal checking=============
			cursorRe = dbHelper
					.query("SELECT * FROM pivi_goal WHERE date(due_date) >=date('"
							+ DBHelper.getDBStr(taskBean.duedate) + "') AND user_id ='"
							+ Pref.getStringValue(context, "User_Id", "")
							+ "' and id='" + taskBean.tempGoalId + "' ");
			// Logs the goal query, but with the raw duedate rather than the getDBStr value, so the
			// logged text can differ from what ran.
			Utils.print(" ======= QUERY >> SELECT * FROM pivi_goal WHERE date(due_date) >=date('"
					+ taskBean.duedate
					+ "') AND user_id ='"
					+ Pref.getStringValue(context, "User_Id", "")
					+ "' and id='" + taskBean.tempGoalId + "' ");
			// The goal must belong to this user, have the local id tempGoalId, and have a due date
			// whose date part is on or after the task's. A missing goal, including a wrong id,
			// gives the same "later than the goal date" result.
			if (cursorRe != null && cursorRe.getCount() > 0) {
				// Closed before the variable is reused; finally only closes whichever cursor is
				// held last.
				cursorRe.close();
				// ========= title checking=============
				cursorRe = dbHelper
						.query("SELECT * FROM pivi_task WHERE title ='"
								+ DBHelper.getDBStr(taskBean.tasktitle)
								+ "' AND user_id ='"
								+ Pref.getStringValue(context, "User_Id", "")
								+ "' and OP_status!='3' ");
				// Rows marked OP_status 3 are skipped, so a title of a task deleted but not yet
				// synced can be used again. The open cursor is left for finally to close.
				if (cursorRe != null && cursorRe.getCount() > 0) {
					return "Title already exist.";
				}

				// unique title...
				taskBean = updateZoneAndType(taskBean);
				// Every new task starts with status "0", whatever the caller set.
				taskBean.status = "0";

				dbHelper.execute("INSERT INTO pivi_task (task_id , user_id ,tempGoal_id, goal_id, title ,description ,start_date ,due_date ,impact_type ,priority_type ,zone ,type ,status ,completion_date ,notification ,created ,calendar_task_id,OP_status) VALUES('"
						+ DBHelper.getDBStr(taskBean.taskId)
						+ "','"
						+ Pref.getStringValue(context, "User_Id", "")
						+ "','"
						+ taskBean.tempGoalId
						+ "','"
						+ DBHelper.getDBStr(taskBean.goalid)
						+ "','"
						+ DBHelper.getDBStr(taskBean.tasktitle)
						+ "','"
						+ DBHelper.getDBStr(taskBean.taskDescription)
						+ "','"
						+ DBHelper.getDBStr(DBHelper
								.changeDate(taskBean.start_date))
						+ "','"
						+ DBHelper.getDBStr(DBHelper
								.changeDate(taskBean.duedate))
						+ "','"
						+ DBHelper.getDBStr(taskBean.impact)
						+ "','"
						+ DBHelper.getDBStr(taskBean.prority)
						+ "','"
						+ DBHelper.getDBStr(taskBean.zone)
						+ "','"
						+ DBHelper.getDBStr(taskBean.type)
						+ "','"
						+ DBHelper.getDBStr(taskBean.status)
						+ "','"
						+ DBHelper.getDBStr(DBHelper
								.changeDate(taskBean.completiondate))
						+ "','0','"
						+ DBHelper.getDBStr(Utils.millisToDate(
								System.currentTimeMillis(),
								"yyyy-MM-dd HH:mm:ss"))
						+ "','"
						+ DBHelper.getDBStr(taskBean.calTaslID)
						+ "','"
						+ opStatus + "')");

				// Runs on the same helper before finally closes it. If it throws, the inserted row
				// stays but the caller gets the exception message instead of "".
				CommonBll cbll = new CommonBll(context);
				cbll.insertNotification(dbHelper, " add task ");
			} else {
				// The early return still runs finally, so the cursor and helper are closed.
				return "Task date is later than the goal date.";
			}

		} catch (Exception e) {
			e.printStackTrace();
			// String.valueOf turns a null message into the text "null", so a failure never comes
			// back as the empty success string.
			return String.valueOf(e.getLocalizedMessage());
		} finally {
			if (cursorRe != null && (!cursorRe.isClosed())) {
				cursorRe.close();

			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		// An empty string means success; a caught exception returns its message.
		return "";
	}

	/**
	 * for updating the task which is not add on server yet,for ex : User add
	 * Task
	 * 
	 * @param taskBean
	 * @param dbHelper
	 * @param opStatus
	 *            1 : add task , 0 : for update task
	 * @return
	 */
	public String updateTask(TaskListResult taskBean, DBHelper dbHelper,
			int opStatus) {

		// Stays "" unless an exception is caught; rule failures return directly.
		String result = "";
		if (dbHelper == null) {
			dbHelper = new DBHelper(context);
		}
		Cursor cursorRe = null;
		try {
			// ========= title checking=============
			cursorRe = dbHelper.query("SELECT * FROM pivi_task WHERE title ='"
					+ DBHelper.getDBStr(taskBean.tasktitle)
					+ "' AND user_id ='"
					+ Pref.getStringValue(context, "User_Id", "")
					+ "' and id!='" + taskBean.tempTaskId
					+ "' and OP_status!='3' ");
			if (cursorRe != null && cursorRe.getCount() > 0) {
				return "Title already exist.";
			}
			if (cursorRe != null)
				cursorRe.close();
			// Reads the stored OP_status of the row being edited, ignoring rows marked 3.
			cursorRe = dbHelper
					.query("SELECT OP_status FROM pivi_task WHERE user_id ='"
							+ Pref.getStringValue(context, "User_Id", "")
							+ "' and " + "id='" + taskBean.tempTaskId
							+ "' and OP_status!='3' ");
			if (cursorRe != null && cursorRe.getCount() > 0) {
				while (cursorRe.moveToNext()) {
					// OP_status 1 means the row has not reached the server yet, so an edit keeps
					// it flagged as an add instead of taking the caller's value; any other stored
					// value leaves opStatus as passed in.
					if (cursorRe.getInt(0) == 1) { // 1 for add
						opStatus = cursorRe.getInt(0);
					}
				}
			}

			// Zone and type are recomputed from the new impact and priority, but unlike insertTask
			// the caller's status is kept. The UPDATE below needs both the local id and task_id to
			// match. If neither matches, nothing changes and "" is still returned. created is
			// never touched.
			taskBean = updateZoneAndType(taskBean);
			// update record if exist..
			dbHelper.execute("UPDATE  pivi_task SET tempGoal_id ='"
					+ taskBean.tempGoalId
					+ "',goal_id ='"
					+ DBHelper.getDBStr(taskBean.goalid)
					+ "',title ='"
					+ DBHelper.getDBStr(taskBean.tasktitle)
					+ "',description ='"
					+ DBHelper.getDBStr(taskBean.taskDescription)
					+ "',due_date ='"
					+ DBHelper.getDBStr(DBHelper.changeDate(taskBean.duedate))
					+ "',start_date ='"
					+ DBHelper.getDBStr(DBHelper
							.changeDate(taskBean.start_date))
					+ "',impact_type ='"
					+ DBHelper.getDBStr(taskBean.impact)
					+ "',priority_type ='"
					+ DBHelper.getDBStr(taskBean.prority)
					+ "',zone ='"
					+ DBHelper.getDBStr(taskBean.zone)
					+ "',type ='"
					+ DBHelper.getDBStr(taskBean.type)
					+ "',status ='"
					+ DBHelper.getDBStr(taskBean.status)
					+ "',completion_date ='"
					+ DBHelper.getDBStr(DBHelper
							.changeDate(taskBean.completiondate))
					+ "',notification ='0',calendar_task_id ='"
					+ DBHelper.getDBStr(taskBean.calTaslID) + "',OP_status ='" + opStatus
					+ "' WHERE id='" + taskBean.tempTaskId + "' AND task_id='"
					+ DBHelper.getDBStr(taskBean.taskId) + "'");
			// Logs the statement, but several values are printed without getDBStr, so quotes in
			// them can make the log differ from the executed SQL.
			Utils.print("=============== UPDATE >>> UPDATE  pivi_task SET tempGoal_id ='"
					+ taskBean.tempGoalId
					+ "',goal_id ='"
					+ DBHelper.getDBStr(taskBean.goalid)
					+ "',title ='"
					+ DBHelper.getDBStr(taskBean.tasktitle)
					+ "',description ='"
					+ DBHelper.getDBStr(taskBean.taskDescription)
					+ "',due_date ='"
					+ DBHelper.getDBStr(DBHelper.changeDate(taskBean.duedate))
					+ "',start_date ='"
					+ DBHelper.getDBStr(DBHelper
							.changeDate(taskBean.start_date))
					+ "',impact_type ='"
					+ taskBean.impact
					+ "',priority_type ='"
					+ DBHelper.getDBStr(taskBean.prority)
					+ "',zone ='"
					+ DBHelper.getDBStr(taskBean.zone)
					+ "',type ='"
					+ DBHelper.getDBStr(taskBean.type)
					+ "',status ='"
					+ DBHelper.getDBStr(taskBean.status)
					+ "',completion_date ='"
					+ DBHelper.getDBStr(DBHelper
							.changeDate(taskBean.completiondate))
					+ "',notification ='0',calendar_task_id ='"
					+ taskBean.calTaslID + "',OP_status ='" + opStatus
					+ "' WHERE id='" + taskBean.tempTaskId + "' AND task_id='"
					+ taskBean.taskId + "'");

			// Logged even when the UPDATE matched no row.
			CommonBll cbll = new CommonBll(context);
			cbll.insertNotification(dbHelper, " update task ");

		} catch (Exception e) {
			e.printStackTrace();
			result = String.valueOf(e.getLocalizedMessage());
		} finally {
			if (cursorRe != null && (!cursorRe.isClosed())) {
				cursorRe.close();

			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return result;
	}

	/**
	 * Insert or Update Task which comes from Server. if Offline task(user who
	 * does not login from web) exist then update the all details and sync to
	 * successfully.
	 * 
	 * @param taskBean
	 */
	public void insertUpdateOnlineTask(TaskListResult taskBean) {

		// No DBHelper comes in here; this helper is always created and closed locally.
		DBHelper dbHelper = new DBHelper(context);
		Cursor cursor = null;
		try {
			// getting temp goal id ..
			cursor = dbHelper.query("SELECT id FROM pivi_goal WHERE goal_id ='"
					+ DBHelper.getDBStr(taskBean.goalid) + "' AND user_id='"
					+ Pref.getStringValue(context, "User_Id", "") + "'");
			// Converts the server goal_id into the local pivi_goal row id. With several matches
			// the last row wins; with none, tempGoalId keeps whatever the bean carried.
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					taskBean.tempGoalId = cursor.getInt(0);
				}
			}

			// if task already exist.
			if (dbHelper.isExistRecord("pivi_task", "user_id",
					Pref.getStringValue(context, "User_Id", ""), true,
					"task_id", DBHelper.getDBStr(taskBean.taskId), null,
					dbHelper)) {
				// Reached when the existence check for this user and task_id passes.
				if (cursor != null)
					cursor.close();
				cursor = dbHelper
						.query("SELECT OP_status FROM pivi_task  WHERE user_id ='"
								+ Pref.getStringValue(context, "User_Id", "")
								+ "' and task_id='"
								+ DBHelper.getDBStr(taskBean.taskId)
								+ "' and OP_status ='0' ");
				// The UPDATE runs once per matching row, matches on task_id alone, and writes zone
				// and type as sent by the server instead of recomputing them. It also replaces
				// created.
				if (cursor != null && cursor.getCount() > 0) {

					// only tasks without pending local changes are overwritten
					while (cursor.moveToNext()) {
						dbHelper.execute("UPDATE  pivi_task SET tempGoal_id ='"
								+ taskBean.tempGoalId
								+ "',goal_id ='"
								+ DBHelper.getDBStr(taskBean.goalid)
								+ "',title ='"
								+ DBHelper.getDBStr(taskBean.tasktitle)
								+ "',description ='"
								+ DBHelper.getDBStr(taskBean.taskDescription)
								+ "',due_date ='"
								+ DBHelper.getDBStr(DBHelper
										.changeDate(taskBean.duedate))
								+ "',start_date ='"
								+ DBHelper.getDBStr(DBHelper
										.changeDate(taskBean.start_date))
								+ "',impact_type ='"
								+ DBHelper.getDBStr(taskBean.impact)
								+ "',priority_type ='"
								+ DBHelper.getDBStr(taskBean.prority)
								+ "',zone ='"
								+ DBHelper.getDBStr(taskBean.zone)
								+ "',type ='"
								+ DBHelper.getDBStr(taskBean.type)
								+ "',status ='"
								+ DBHelper.getDBStr(taskBean.status)
								+ "',completion_date ='"
								+ DBHelper.getDBStr(DBHelper
										.changeDate(taskBean.completiondate))
								+ "',created ='"
								+ DBHelper.getDBStr(DBHelper
										.changeDate(taskBean.created))
								+ "',notification ='0',calendar_task_id ='"
								+ DBHelper.getDBStr(taskBean.calTaslID)
								+ "',OP_status ='0' WHERE task_id='"
								+ DBHelper.getDBStr(taskBean.taskId) + "'");

					}
				}

			} else { // New Task
				// Server task not yet stored locally.
				if (cursor != null && (!cursor.isClosed())) {
					cursor.close();
				}
				// add as a new task only if no local task has the same title
				cursor = dbHelper
						.query("SELECT * FROM pivi_task WHERE user_id ='"
								+ Pref.getStringValue(context, "User_Id", "")
								+ "' and title='"
								+ DBHelper.getDBStr(taskBean.tasktitle) + "' ");
				// This title check has no OP_status filter, so even a local row marked 3 with the
				// same title blocks the insert. A skipped insert is silent.
				if (cursor == null || cursor.getCount() <= 0) {
					// Stored with OP_status 0, because it already exists on the server, and with
					// the server's created value instead of the current time.
					dbHelper.execute("INSERT INTO pivi_task (task_id , user_id ,tempGoal_id, goal_id, title ,description ,start_date ,due_date ,impact_type ,priority_type ,zone ,type ,status ,completion_date ,notification ,created ,calendar_task_id,OP_status) VALUES('"
							+ DBHelper.getDBStr(taskBean.taskId)
							+ "','"
							+ Pref.getStringValue(context, "User_Id", "")
							+ "','"
							+ taskBean.tempGoalId
							+ "','"
							+ DBHelper.getDBStr(taskBean.goalid)
							+ "','"
							+ DBHelper.getDBStr(taskBean.tasktitle)
							+ "','"
							+ DBHelper.getDBStr(taskBean.taskDescription)
							+ "','"
							+ DBHelper.getDBStr(DBHelper
									.changeDate(taskBean.start_date))
							+ "','"
							+ DBHelper.getDBStr(DBHelper
									.changeDate(taskBean.duedate))
							+ "','"
							+ DBHelper.getDBStr(taskBean.impact)
							+ "','"
							+ DBHelper.getDBStr(taskBean.prority)
							+ "','"
							+ DBHelper.getDBStr(taskBean.zone)
							+ "','"
							+ DBHelper.getDBStr(taskBean.type)
							+ "','"
							+ DBHelper.getDBStr(taskBean.status)
							+ "','"
							+ DBHelper.getDBStr(DBHelper
									.changeDate(taskBean.completiondate))
							+ "','0','"
							+ DBHelper.getDBStr(DBHelper
									.changeDate(taskBean.created)) + "','"
							+ DBHelper.getDBStr(taskBean.calTaslID)
							+ "','0')");
				}
			}

		} catch (Exception e) {
			// Errors are only printed; the caller gets no signal that the merge failed.
			e.printStackTrace();
		} finally {
			if (cursor != null && (!cursor.isClosed())) {
				cursor.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
	}

	/**
	 * Getting the local task id and temp goal id of the task with the given
	 * task_id
	 * 
	 * @param taskId
	 * @return string format : tempTaskId + "##" + tempGoalId
	 */
	public String getTempTaskGoalId(String taskId) {
		// Both ids default to 0, so a missing row or a failed query gives "0##0".
		int tempGoalId = 0;
		int tempTaskId = 0;
		DBHelper dbHelper = new DBHelper(context);
		Cursor cursor = null;
		try {
			cursor = dbHelper
					.query("SELECT id,tempGoal_id FROM pivi_task WHERE task_id ='"
							+ DBHelper.getDBStr(taskId)
							+ "' AND user_id='"
							+ Pref.getStringValue(context, "User_Id", "") + "'");
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					// If several rows match, the last one's ids are returned. Example: id 12 with
					// tempGoal_id 5 yields "12##5".
					tempTaskId = cursor.getInt(0);
					tempGoalId = cursor.getInt(1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && (!cursor.isClosed())) {
				cursor.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return tempTaskId + "##" + tempGoalId;
	}

	/**
	 * Delete Task From System
	 * 
	 * @param taskID
	 * @param isFalg
	 *            :: true for taskbyid, false for temp id.
	 */
	public void deleteTask(int taskID, boolean isFalg) {
		// When isFalg is true, taskID is compared with the task_id column; when false, with the
		// local id column.
		DBHelper dbHelper = new DBHelper(context);
		Cursor cursor = null;
		try {
			if (isFalg)
				cursor = dbHelper
						.query("SELECT id, task_id FROM pivi_task WHERE task_id ='"
								+ taskID
								+ "' AND user_id='"
								+ Pref.getStringValue(context, "User_Id", "")
								+ "'");
			else
				cursor = dbHelper
						.query("SELECT id, task_id FROM pivi_task WHERE id ='"
								+ taskID
								+ "' AND user_id='"
								+ Pref.getStringValue(context, "User_Id", "")
								+ "'");
			// Column 1 is task_id. A value of 0 means no server id has been assigned yet.
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					// A row with no server id is removed outright. Otherwise it is kept with
					// OP_status 3, which getofflineTaskList(3) can return and which the title
					// checks and taskList exclude.
					if (isFalg) {
						// is not updated on server till than delete from local
						// db.
						if (cursor.getInt(1) == 0) {
							dbHelper.execute("DELETE FROM pivi_task WHERE task_id='"
									+ taskID
									+ "' AND user_id='"
									+ Pref.getStringValue(context, "User_Id",
											"") + "'");

						} else {
							dbHelper.execute("UPDATE pivi_task SET OP_status='3' WHERE task_id='"
									+ taskID
									+ "' AND user_id='"
									+ Pref.getStringValue(context, "User_Id",
											"") + "'");
						}
					} else {
						// Same rule as above, applied to the row picked by local id.
						if (cursor.getInt(1) == 0) {
							dbHelper.execute("DELETE FROM pivi_task WHERE id='"
									+ taskID
									+ "' AND user_id='"
									+ Pref.getStringValue(context, "User_Id",
											"") + "'");

						} else {

							dbHelper.execute("UPDATE pivi_task SET OP_status='3' WHERE id='"
									+ taskID
									+ "' AND user_id='"
									+ Pref.getStringValue(context, "User_Id",
											"") + "'");
						}
					}

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && (!cursor.isClosed())) {
				cursor.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
	}

	/**
	 * getting the offline Task List which not added on server yet.
	 * 
	 * @param offlineStatus
	 */
	public ArrayList<TaskListResult> getofflineTaskList(int offlineStatus) {
		// The method returns null only when the query itself throws. A row that throws partway
		// through, such as a null task_id reaching trim(), leaves the list built so far as the
		// result.
		Cursor cursor = null;
		ArrayList<TaskListResult> masterList = null;
		DBHelper dbHelper = new DBHelper(context);
		try {
			// goalTitle comes from a subquery on the local goal id and is null when that goal row
			// is gone. The column order here must match the indexes read below.
			cursor = dbHelper
					.query("SELECT id, task_id, user_id,goal_id, title, description, start_date,due_date, "
							+ "impact_type, priority_type,zone,type,status "
							+ ",completion_date "
							+ ",created "
							+ ",calendar_task_id "
							+ ",notification"
							+ ",tempGoal_id, (select title from pivi_goal where pivi_goal.id=pivi_task.tempGoal_id) as goalTitle "
							+ "FROM pivi_task WHERE OP_status ='"
							+ offlineStatus
							+ "' AND user_id ='"
							+ Pref.getStringValue(context, "User_Id", "") + "'");
			// Created only after the query succeeds; an empty result gives an empty list.
			masterList = new ArrayList<TaskListResult>();
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						TaskListResult taskBean = new TaskListResult();
						taskBean.tempTaskId = cursor.getInt(0);
						// task_id is trimmed because it is matched elsewhere as text, and a null
						// value throws here.
						taskBean.taskId = cursor.getString(1).trim();
						taskBean.userID = cursor.getString(2);
						taskBean.goalid = cursor.getString(3);
						taskBean.tasktitle = cursor.getString(4);
						taskBean.taskDescription = cursor.getString(5);
						taskBean.start_date = cursor.getString(6);
						taskBean.duedate = cursor.getString(7);
						taskBean.impact = cursor.getString(8);
						taskBean.prority = cursor.getString(9);
						taskBean.zone = cursor.getString(10);
						taskBean.type = cursor.getString(11);
						taskBean.status = cursor.getString(12);
						taskBean.completiondate = cursor.getString(13);
						taskBean.created = cursor.getString(14);
						taskBean.calTaslID = cursor.getString(15);
						// Index 16 (notification) is skipped; 17 and 18 are the local goal id and
						// the goal title.
						taskBean.tempGoalId = cursor.getInt(17);
						taskBean.goal_title = cursor.getString(18);
						masterList.add(taskBean);

					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && (!cursor.isClosed())) {
				cursor.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
			System.gc();
		}

		return masterList;
	}

	/**
	 * Task list filtered by goal, zone, status, due date range and created
	 * date. type "week" gives this week's upcoming tasks, "over_due" the
	 * overdue ones, anything else all tasks.
	 * 
	 * @param zone
	 * @param status
	 * @return
	 */
	public ArrayList<TaskListResult> taskList(String goal, String zone,
			String status, String type, String due_date, String created,
			String toDate) {
		// Every String argument must be non-null: trim() on a null throws, and the catch then
		// returns null, because masterList is created only after the query.
		Cursor cursor = null;
		ArrayList<TaskListResult> masterList = null;
		DBHelper dbHelper = new DBHelper(context);
		try {
			// Non-blank arguments become extra AND clauses. Example: goal "5", zone "" and status
			// "1" give " and tempGoal_id='5' and status='1'".
			String fields = "";
			if (!goal.trim().isEmpty()) {
				fields += " and tempGoal_id='" + DBHelper.getDBStr(goal) + "'";
			}
			if (!zone.trim().isEmpty()) {
				fields += " and zone='" + DBHelper.getDBStr(zone) + "'";
			}
			if (!status.trim().isEmpty()) {
				fields += " and status='" + DBHelper.getDBStr(status) + "'";
			}
			// With both dates the filter is an inclusive range on the date part. With only
			// due_date it is that single day. toDate alone is ignored.
			if (!due_date.trim().isEmpty() && !toDate.trim().isEmpty()) {
				fields += " and DATE(due_date)  between '"
						+ DBHelper.getDBStr(DBHelper.changeDate(due_date))
						+ "' and '"
						+ DBHelper.getDBStr(DBHelper.changeDate(toDate)) + "'";
			} else if (!due_date.trim().isEmpty()) {
				fields += " and DATE(due_date)='"
						+ DBHelper.getDBStr(DBHelper.changeDate(due_date))
						+ "'";
			}
			if (!created.trim().isEmpty()) {
				fields += " and DATE(created)='"
						+ DBHelper.getDBStr(DBHelper.changeDate(created))
						+ "'";
			}
			// "week" keeps tasks whose due date falls in the current year-week by strftime %Y-%W
			// and is not yet past. The >= check compares text, which follows time order only while
			// due_date is stored as "yyyy-MM-dd HH:mm:ss".
			if (type.toLowerCase().equalsIgnoreCase("week")) {
				cursor = dbHelper
						.query("SELECT id,task_id,tempGoal_id,goal_id "
								+ ",title,description, start_date ,due_date ,impact_type,priority_type,zone,type,status"
								+ ",completion_date,created,calendar_task_id, (select pivi_goal.title from pivi_goal where pivi_goal.id=pivi_task.tempGoal_id) as goal_title"
								+ ",(select pivi_goal.description from pivi_goal where pivi_goal.id=pivi_task.tempGoal_id) as goal_desc"
								+ " FROM pivi_task WHERE user_id='"
								+ Pref.getStringValue(context, "User_Id", "")
								+ "' and OP_status!='3' and "
								+ "( strftime('%Y-%W', due_date) = strftime('%Y-%W', 'now') ) and due_date >='"
								+ Utils.millisToDate(
										System.currentTimeMillis(),
										"yyyy-MM-dd HH:mm:ss") + "' "
								+ fields);
			} else if (type.toLowerCase().equalsIgnoreCase("over_due")) {

				// "over_due" keeps tasks whose due date is before the current time, whatever their
				// status.
				cursor = dbHelper
						.query("SELECT id,task_id,tempGoal_id,goal_id "
								+ ",title,description, start_date ,due_date ,impact_type,priority_type,zone,type,status"
								+ ",completion_date,created,calendar_task_id, (select pivi_goal.title from pivi_goal where pivi_goal.id=pivi_task.tempGoal_id) as goal_title"
								+ ",(select pivi_goal.description from pivi_goal where pivi_goal.id=pivi_task.tempGoal_id) as goal_desc"
								+ " FROM pivi_task where user_id='"
								+ Pref.getStringValue(context, "User_Id", "")
								+ "' and OP_status!='3'  and due_date <'"
								+ Utils.millisToDate(
										System.currentTimeMillis(),
										"yyyy-MM-dd HH:mm:ss") + "' " + fields
								+ " ");

			} else {
				// Any other type applies only the user, OP_status and fields filters. Columns are
				// qualified because the goal subqueries also have title and description.
				cursor = dbHelper
						.query("SELECT pivi_task.id,pivi_task.task_id,pivi_task.tempGoal_id,pivi_task.goal_id "
								+ ",pivi_task.title,pivi_task.description,"
								+ " pivi_task.start_date ,pivi_task.due_date ,pivi_task.impact_type,pivi_task.priority_type,pivi_task.zone,pivi_task.type,pivi_task.status"
								+ ",pivi_task.completion_date,pivi_task.created, pivi_task.calendar_task_id,"
								+ "(select pivi_goal.title from pivi_goal where pivi_goal.id=pivi_task.tempGoal_id) as goal_title"
								+ ",(select pivi_goal.description from pivi_goal where pivi_goal.id=pivi_task.tempGoal_id) as goal_desc"
								+ " FROM pivi_task WHERE pivi_task.user_id='"
								+ Pref.getStringValue(context, "User_Id", "")
								+ "' and OP_status!='3' " + fields);
			}
			Utils.print("type :: " + type);
			// Filled only after one of the three queries returns, so an earlier exception leaves
			// the result null.
			masterList = new ArrayList<TaskListResult>();
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						TaskListResult taskBean = new TaskListResult();
						taskBean.tempTaskId = cursor.getInt(0);
						taskBean.taskId = cursor.getString(1).trim();
						taskBean.tempGoalId = cursor.getInt(2);
						taskBean.goalid = cursor.getString(3);
						taskBean.tasktitle = cursor.getString(4);
						taskBean.taskDescription = cursor.getString(5);
						// Blank dates are passed through unchanged.
						taskBean.start_date = !cursor.getString(6).isEmpty() ? Utils
								.convertDateStringToString(cursor.getString(6),
										"yyyy-MM-dd HH:mm",
										"MM-dd-yyyy HH:mm:ss") : cursor
								.getString(6);
						// Converts stored "yyyy-MM-dd HH:mm" text to "MM-dd-yyyy HH:mm:ss". A null
						// column throws on isEmpty() and ends the loop, keeping the rows read so
						// far.
						taskBean.duedate = !cursor.getString(7).isEmpty() ? Utils
								.convertDateStringToString(cursor.getString(7),
										"yyyy-MM-dd HH:mm",
										"MM-dd-yyyy HH:mm:ss") : cursor
								.getString(7);
						taskBean.impact = cursor.getString(8);
						taskBean.prority = cursor.getString(9);
						taskBean.zone = cursor.getString(10);
						taskBean.type = cursor.getString(11);
						taskBean.status = cursor.getString(12);
						// completion_date holds a date only, so a date-only pattern is used on
						// both sides.
						taskBean.completiondate = !cursor.getString(13)
								.isEmpty() ? Utils.convertDateStringToString(
								cursor.getString(13), "yyyy-MM-dd",
								"MM-dd-yyyy") : cursor.getString(13);
						// created is parsed with seconds, unlike the start and due date pattern
						// above.
						taskBean.created = !cursor.getString(14).isEmpty() ? Utils
								.convertDateStringToString(
										cursor.getString(14),
										"yyyy-MM-dd HH:mm:ss",
										"MM-dd-yyyy HH:mm:ss") : cursor
								.getString(14);
						taskBean.calTaslID = cursor.getString(15);
						// Both goal fields come from subqueries and are null when the task's local
						// goal row does not exist.
						taskBean.goal_title = cursor.getString(16);
						taskBean.goal_desc = cursor.getString(17);
						Utils.print("impact ::; " + taskBean.impact);
						masterList.add(taskBean);

					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && (!cursor.isClosed())) {
				cursor.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
			System.gc();
		}

		return masterList;
	}

	/**
	 * for updating the task after offline data successfully inserted to
	 * server.
	 * 
	 * @param taskBean
	 *            ::TaskListResult class
	 * @param offlineStatus
	 *            1 or 2 updates the local record, anything else deletes it
	 */
	public void updateOfflineTaskData(TaskListResult taskBean, int offlineStatus) {
		// Called per task after an upload; tempTaskId must be the local row id.
		DBHelper dbHelper = new DBHelper(context);
		Cursor cursor = null;
		try {

			// Resetting OP_status to 0 marks the row as synced. That makes it open to server
			// overwrites in insertUpdateOnlineTask and to removal by deleteAllTaskData.
			if (offlineStatus == 1 || offlineStatus == 2) {
				cursor = dbHelper
						.query("select goal_id, title from pivi_goal where id='"
								+ taskBean.tempGoalId + "'");
				// The goal lookup uses the local goal id only. If no goal is found, taskBean.goalid
				// is kept as passed.
				if (cursor != null && cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						// If several goal rows match, the last goal_id read is kept.
						taskBean.goalid = cursor.getString(0);
					}
				}
				// ===== store server ids in local db====
				dbHelper.execute("UPDATE  pivi_task SET task_id ='"
						+ DBHelper.getDBStr(taskBean.taskId) + "', goal_id = '"
						+ DBHelper.getDBStr(taskBean.goalid)
						+ "', OP_status='0'  WHERE id='" + taskBean.tempTaskId
						+ "'");

			} else {
				// ===== deleting from local
				dbHelper.execute("DELETE FROM pivi_task WHERE  id='"
						+ taskBean.tempTaskId + "'");
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && (!cursor.isClosed())) {
				cursor.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
	}

	/**
	 * Each array element must hold string keys "calendar_taskid" and "tempID". tempID is matched
	 * against the local id with no user_id filter. A missing key throws JSONException, ending the
	 * loop, while elements already handled stay updated.
	 */
	public void updateCalendarId(JSONArray arrayCalendarTask, int status) {
		DBHelper dbHelper = new DBHelper(context);
		try {
			for (int i = 0; i < arrayCalendarTask.length(); i++) {
				dbHelper.execute("UPDATE  pivi_task SET calendar_task_id ='"
						+ DBHelper.getDBStr(arrayCalendarTask.getJSONObject(i)
								.getString("calendar_taskid"))
						+ "',OP_status ='" + status
						+ "' WHERE id='"
						+ DBHelper.getDBStr(arrayCalendarTask.getJSONObject(i)
								.getString("tempID"))
						+ "'");
				// Logs the statement built without getDBStr, so quoted values can differ from the
				// executed SQL.
				Utils.print("============ DATA >>UPDATE  pivi_task SET calendar_task_id ='"+arrayCalendarTask.getJSONObject(i).getString(
								"calendar_taskid") + "',OP_status ='" + status
						+ "' WHERE id='"
						+ arrayCalendarTask.getJSONObject(i).getString("tempID")
						+ "'");

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
	}

	/**
	 * Clears synced tasks for every user, since there is no user_id filter.
	 */
	public void deleteAllTaskData() {

		DBHelper dbHelper = new DBHelper(context);
		try {
			// Only OP_status 0 rows go. Rows with any other status, such as local adds (1) or
			// deletion marks (3), stay.
			dbHelper.execute("DELETE   FROM pivi_task WHERE  OP_status='0'");

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
	}

}
