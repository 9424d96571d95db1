/*
 * Serializable record of one timeline notification: ids, user id and names, message, created, time
 * and status strings.
 */
package com.melvavia.Model;

import java.io.Serializable;

public class TimeLineResult implements Serializable {

	public String tempId				= "";
	public String notificationId	    = "";
	public String user_id   	        = "";
	public String message	            = "";
	public String first_name	        = "";
	public String last_name            = "";
	public String created  	= "";
	public String time		            = "";
	public String status  	            = "";
}
