package com.melvavia.Model;

import java.io.Serializable;

/**
 * Serializable calendar task row. Most fields default to "", so reading them before they are
 * filled gives empty text rather than null.
 */
public class CalenderTaskListResult implements Serializable {

	/**
	 * tempTaskId and tempGoalId have no accessors and are read and written directly.
	 */
	public String tempTaskId	="";
	public String taskId   	 = "";
	public String tasktitle	 = "";
	public String taskDescription = "";
	public String duedate	 = "";
	/**
	 * Taskcount is a String like the other fields here, so numeric use needs parsing first.
	 */
	public String Taskcount  = "";
	public String goalcompletiontype  = "";
	public String goalid  	="";
	public String tempGoalId  	="";
	public String prority	 = "";
	/**
	 * impact and completiondate have no initializer, so unlike the other fields they stay null
	 * until set.
	 */
	public String impact;
	public String completiondate;
	public String GoalTitle="";;
	public String GoalDesc="";;
	public String GoalImage="";
	public String status="";
	
	/**
	 * @return the goalTitle
	 */
	public String getGoalTitle() {
		return GoalTitle;
	}

	/**
	 * @param goalTitle the goalTitle to set
	 */
	public void setGoalTitle(String goalTitle) {
		GoalTitle = goalTitle;
	}

	/**
	 * @return the goalDesc
	 */
	public String getGoalDesc() {
		return GoalDesc;
	}

	/**
	 * @param goalDesc the goalDesc to set
	 */
	public void setGoalDesc(String goalDesc) {
		GoalDesc = goalDesc;
	}

	/**
	 * @return the goalImage
	 */
	public String getGoalImage() {
		return GoalImage;
	}

	/**
	 * @param goalImage the goalImage to set
	 */
	public void setGoalImage(String goalImage) {
		GoalImage = goalImage;
	}
	
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * @return the taskId
	 */
	public String getTaskId() {
		return taskId;
	}

	/**
	 * @param taskId the taskId to set
	 */
	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	/**
	 * @return the tasktitle
	 */
	public String getTasktitle() {
		return tasktitle;
	}

	/**
	 * @param tasktitle the tasktitle to set
	 */
	public void setTasktitle(String tasktitle) {
		this.tasktitle = tasktitle;
	}

	/**
	 * @return the taskDescription
	 */
	public String getTaskDescription() {
		return taskDescription;
	}

	/**
	 * @param taskDescription the taskDescription to set
	 */
	public void setTaskDescription(String taskDescription) {
		this.taskDescription = taskDescription;
	}

	/**
	 * @return the duedate
	 */
	public String getDuedate() {
		return duedate;
	}

	/**
	 * @param duedate the duedate to set
	 */
	public void setDuedate(String duedate) {
		this.duedate = duedate;
	}

	/**
	 * @return the taskcount
	 */
	public String getTaskcount() {
		return Taskcount;
	}

	/**
	 * @param taskcount the taskcount to set
	 */
	public void setTaskcount(String taskcount) {
		Taskcount = taskcount;
	}

	/**
	 * @return the goalcompletiontype
	 */
	public String getGoalcompletiontype() {
		return goalcompletiontype;
	}

	/**
	 * @param goalcompletiontype the goalcompletiontype to set
	 */
	public void setGoalcompletiontype(String goalcompletiontype) {
		this.goalcompletiontype = goalcompletiontype;
	}

	/**
	 * @return the completiondate
	 */
	public String getCompletiondate() {
		return completiondate;
	}

	/**
	 * @param completiondate the completiondate to set
	 */
	public void setCompletiondate(String completiondate) {
		this.completiondate = completiondate;
	}

	/**
	 * @return the goalid
	 */
	public String getGoalid() {
		return goalid;
	}

	/**
	 * @param goalid the goalid to set
	 */
	public void setGoalid(String goalid) {
		this.goalid = goalid;
	}

	/**
	 * @return the prority
	 */
	public String getPrority() {
		return prority;
	}

	/**
	 * @param prority the prority to set
	 */
	public void setPrority(String prority) {
		this.prority = prority;
	}

	/**
	 * @return the impact
	 */
	public String getImpact() {
		return impact;
	}

	/**
	 * @param impact the impact to set
	 */
	public void setImpact(String impact) {
		this.impact = impact;
	}

	/**
	 * @return the goal_title
	 */
	public String getGoal_title() {
		// Same field as getGoalTitle; both getter names return GoalTitle.
		return GoalTitle;
	}

	/**
	 * @param goal_title the goal_title to set
	 */
	public void setGoal_title(String goal_title) {
		// Same field as setGoalTitle, so a value set through either name is seen by both getters.
		this.GoalTitle = goal_title;
	}

	/**
	 * @return the goal_desc
	 */
	public String getGoal_desc() {
		// Same field as getGoalDesc; both getter names return GoalDesc.
		return GoalDesc;
	}

	/**
	 * @param goal_desc the goal_desc to set
	 */
	public void setGoal_desc(String goal_desc) {
		// Same field as setGoalDesc, so a value set through either name is seen by both getters.
		this.GoalDesc = goal_desc;
	}
	
	
	

	

}
