/*
 * Holds one task row joined with its goal's title and description, and exposes six getters for the
 * columns an export sheet reads.
 */
package com.melvavia.Model;

import java.io.Serializable;

/**
 * Serializable task row. tempTaskId and tempGoalId are the local ids (pivi_task.id and
 * pivi_goal.id); every String field defaults to "".
 */
public class TaskListResult implements Serializable {

	public int    tempTaskId;
	public int    tempGoalId;
	public String taskId			= "";
	public String goalid			= "";
	public String tasktitle			= "";
	public String taskDescription	= "";
	/**
	 * Holds a level code that the task export turns into text: "1" becomes HIGH, "2" becomes
	 * MEDIUM, "3" becomes LOW, and anything else becomes an empty cell.
	 */
	public String prority			= "";
	public String impact			= "";
	/**
	 * Uses the form "MM-dd-yyyy kk:mm:ss", which the dashboard's demo row writes and the export
	 * parses.
	 */
	public String duedate			= "";
	public String completiondate	= "";
	public String goal_title		= "";
	public String goal_desc			= "";
	public String status			= "";
	public String calTaslID			= "";
	public String zone				= "";
	public String type				= "";
	public String start_date		= "";
	public String created			= "";
	public String userID			= "";

	public String getTaskId() {
		return taskId;
	}

	public String getTasktitle() {
		return tasktitle;
	}

	public String getGoal_title() {
		return goal_title;
	}

	public String getPrority() {
		return prority;
	}

	public String getImpact() {
		return impact;
	}

	public String getDuedate() {
		return duedate;
	}
}
