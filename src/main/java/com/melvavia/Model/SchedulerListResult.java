package com.melvavia.Model;

import android.annotation.SuppressLint;
import android.graphics.Color;

import com.alamkanak.weekview.WeekViewEvent;
import com.melvavia.data.Utils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Serializable scheduler entry. toWeekViewEvent reads Startdate and Enddate as "MM-dd-yyyy" and
 * StartTime and EndTime as "HH:mm".
 */
public class SchedulerListResult implements Serializable {

    public String taskId = "";
    public String tempID = "";

    /**
     * calendarTaskid is an int kept apart from the String taskId.
     */
    public int calendarTaskid;
    public String tasktitle = "";
    public String taskDescription = "";
    public String Startdate = "";
    public String StartTime = "";
    public String Enddate = "";
    public String EndTime = "";
    public String zone = "";
    public String tempGoalId = "";


    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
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
     * @return the startdate
     */
    public String getStartdate() {
        return Startdate;
    }

    /**
     * @param startdate the startdate to set
     */
    public void setStartdate(String startdate) {
        Startdate = startdate;
    }

    /**
     * @return the startTime
     */
    public String getStartTime() {
        return StartTime;
    }

    /**
     * @param startTime the startTime to set
     */
    public void setStartTime(String startTime) {
        StartTime = startTime;
    }

    /**
     * @return the enddate
     */
    public String getEnddate() {
        return Enddate;
    }

    /**
     * @param enddate the enddate to set
     */
    public void setEnddate(String enddate) {
        Enddate = enddate;
    }

    /**
     * @return the endTime
     */
    public String getEndTime() {
        return EndTime;
    }

    /**
     * @param endTime the endTime to set
     */
    public void setEndTime(String endTime) {
        EndTime = endTime;
    }


    /**
     * Converts this entry into a WeekViewEvent on its stored dates, coloured by zone.
     */
    @SuppressLint("SimpleDateFormat")
    public WeekViewEvent toWeekViewEvent() {
        SimpleDateFormat readFormat = new SimpleDateFormat("HH:mm");

        Date newStartTime = new Date();
        Date newEndTime = new Date();
        try {
            newStartTime = readFormat.parse(this.getStartTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        try {
            newEndTime = readFormat.parse(this.getEndTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String startYear = Utils.convertDateStringToString(this.getStartdate(), "MM-dd-yyyy", "yyyy");
        String endYear = Utils.convertDateStringToString(this.getEnddate(), "MM-dd-yyyy", "yyyy");
        String startMonth = Utils.convertDateStringToString(this.getStartdate(), "MM-dd-yyyy", "MM");
        String endMonth = Utils.convertDateStringToString(this.getEnddate(), "MM-dd-yyyy", "MM");
        String startday = Utils.convertDateStringToString(this.getStartdate(), "MM-dd-yyyy", "dd");
        String endday = Utils.convertDateStringToString(this.getEnddate(), "MM-dd-yyyy", "dd");

        // The time is split on ':', so "09:30" yields "09" and "30". A time without ':' throws
        // ArrayIndexOutOfBoundsException, and non-digits throw NumberFormatException; neither is
        // caught here.
        String startHour = Utils.pad(Integer.parseInt(this.getStartTime().split(":")[0]));
        String startMin = Utils.pad(Integer.parseInt(this.getStartTime().split(":")[1]));

        String endHour = Utils.pad(Integer.parseInt(this.getEndTime().split(":")[0]));
        String endMin = Utils.pad(Integer.parseInt(this.getEndTime().split(":")[1]));

        // The local row id becomes the event id: a task added offline has no taskId yet.
        WeekViewEvent event = new WeekViewEvent(Long.parseLong(this.tempID), this.getTasktitle(), Integer.parseInt(startYear),
                Integer.parseInt(startMonth), Integer.parseInt(startday), Integer.parseInt(startHour), Integer.parseInt(startMin),
                Integer.parseInt(endYear), Integer.parseInt(endMonth), Integer.parseInt(endday), Integer.parseInt(endHour), Integer.parseInt(endMin));

        // Zones "1" to "4" each set a fixed colour. Any other zone, including the default "",
        // leaves the event's own default colour. A null zone throws here.
        if (this.getZone().equalsIgnoreCase("1")) {
            event.setColor(Color.parseColor("#8bc368"));
        } else if (this.getZone().equalsIgnoreCase("2")) {
            event.setColor(Color.parseColor("#0000fe"));
        } else if (this.getZone().equalsIgnoreCase("3")) {
            event.setColor(Color.parseColor("#ff4719"));
        } else if (this.getZone().equalsIgnoreCase("4")) {
            event.setColor(Color.parseColor("#ac0000"));
        }
        return event;
    }


}
