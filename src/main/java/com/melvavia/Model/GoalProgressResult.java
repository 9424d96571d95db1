/*
 * Serializable record of a goal's id, title, colour, and total and completed task counts, all
 * strings.
 */
package com.melvavia.Model;

import java.io.Serializable;

public class GoalProgressResult implements Serializable {
    public String goal_id = "";
    public String goal_title = "";
    public String total_task = "";
    public String completed_task = "";
    public String color = "";
}
