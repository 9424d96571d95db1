package com.melvavia.Model;

import java.io.Serializable;

/**
 * Serializable goal row. Every String field defaults to "", including the counts Taskcount,
 * measured and completedTask, which need parsing before arithmetic.
 */
public class GoalListResult implements Serializable {
    public String goalId = "";
    public String goaltitle = "";
    public String goalDescription = "";
    public String duedate = "";
    public String Taskcount = "";
    public String goalcompletiontype = "";
    public String completiondate = "";
    public String goal_image = "";
    public String measured = "";
    public String completedTask = "";
    public String color = "";
    public String userID = "";
    public String createdDate = "";

    /**
     * goal_image is also a public field, so these accessors are not the only way it changes.
     */
    public String getGoal_image() {
        return goal_image;
    }

    public void setGoal_image(String goal_image) {
        this.goal_image = goal_image;
    }

    /**
     * tempId is a boxed Integer with no initializer, so it is null until set. Unboxing it before
     * then throws NullPointerException.
     */
    public Integer tempId;

    /**
     * incompleteTaskCount is a plain int starting at 0 and is kept separately from the String
     * counts above.
     */
    public int incompleteTaskCount;

    /**
     * @return the goalId
     */
    public String getGoalId() {
        return goalId;
    }

    /**
     * @param goalId the goalId to set
     */
    public void setGoalId(String goalId) {
        this.goalId = goalId;
    }

    /**
     * @return the goaltitle
     */
    public String getGoaltitle() {
        return goaltitle;
    }

    /**
     * @param goaltitle the goaltitle to set
     */
    public void setGoaltitle(String goaltitle) {
        this.goaltitle = goaltitle;
    }

    /**
     * @return the goalDescription
     */
    public String getGoalDescription() {
        return goalDescription;
    }

    /**
     * @param goalDescription the goalDescription to set
     */
    public void setGoalDescription(String goalDescription) {
        this.goalDescription = goalDescription;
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
}
