package com.melvavia.Model;

/**
 * Unlike most models here this is not Serializable. opStatus is a plain int and is 0 until set.
 */
public class GetUserInfoResult {
	public String Firstname			= "";
	public String lastName			= "";
	public String emailId           = "";
	public String profilePic		= "";
	/**
	 * password, notification, deviceToken, createdDate and userID have no accessors and are used
	 * as public fields.
	 */
	public String password	        = "";
	public String notification		= "";
	public String deviceToken	    = "";
	public String createdDate		= "";
	public String userID			= "";
	public int    opStatus;
	/**
	 * @return the firstname
	 */
	public String getFirstname() {
		return Firstname;
	}
	/**
	 * @param firstname the firstname to set
	 */
	public void setFirstname(String firstname) {
		Firstname = firstname;
	}
	/**
	 * @return the lastname
	 */
	public String getLastname() {
		return lastName;
	}
	/**
	 * @param lastname the lastname to set
	 */
	public void setLastname(String lastname) {
		lastName = lastname;
	}
	/**
	 * @return the emailid
	 */
	public String getEmailid() {
		return emailId;
	}
	/**
	 * @param emailid the emailid to set
	 */
	public void setEmailid(String emailid) {
		emailId = emailid;
	}
	/**
	 * @return the image
	 */
	public String getImage() {
		// The image accessors read and write profilePic.
		return profilePic;
	}
	/**
	 * @param image the image to set
	 */
	public void setImage(String image) {
		profilePic = image;
	}
}
