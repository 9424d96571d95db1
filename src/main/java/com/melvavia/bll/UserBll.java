package com.melvavia.bll;

import android.content.Context;
import android.database.Cursor;

import com.melvavia.Model.GetUserInfoResult;
import com.melvavia.data.DBHelper;
import com.melvavia.data.Pref;
import com.melvavia.data.Utils;

import java.util.ArrayList;

/**
 * Local access to pivi_users: one row per user who logged in or signed up on this device, found
 * by the server's user id. OP_status 2 marks a profile or password change the server has not
 * received yet; 0 means synced.
 */
public class UserBll {
    public Context context;

    public UserBll(Context context) {
        this.context = context;
    }

    /**
     * Stores the user after login or sign-up: the row of bean.userID is overwritten, or added when
     * there is none. The row counts as synced.
     */
    public void updateInsertUser(GetUserInfoResult bean) {
        DBHelper db = new DBHelper(context);
        Cursor cursor = null;
        try {
            cursor = db.query("SELECT id FROM pivi_users WHERE user_id=?", bean.userID);
            if (cursor != null && cursor.getCount() > 0) {
                db.execute("UPDATE pivi_users SET first_name=?, last_name=?, email=?, password=?, profilePic=?, OP_status=0 WHERE user_id=?",
                        bean.Firstname, bean.lastName, bean.emailId, bean.password, bean.profilePic, bean.userID);
            } else {
                db.execute("INSERT INTO pivi_users (user_id, first_name, last_name, email, password, profilePic, notification, device_token, created, OP_status) "
                                + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, 0)",
                        bean.userID, bean.Firstname, bean.lastName, bean.emailId, bean.password, bean.profilePic,
                        bean.notification, bean.deviceToken,
                        Utils.millisToDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (db != null)
                db.close();
        }
    }

    /**
     * Writes the profile fields of the logged-in user with bean.opStatus. Returns "" when saved,
     * otherwise the reason.
     */
    public String updateProfile(GetUserInfoResult bean) {
        String msg = "";
        DBHelper db = new DBHelper(context);
        Cursor cursor = null;
        try {
            String userId = Pref.getStringValue(context, "User_Id", "");
            cursor = db.query("SELECT id FROM pivi_users WHERE user_id=?", userId);
            if (cursor != null && cursor.getCount() > 0) {
                db.execute("UPDATE pivi_users SET first_name=?, last_name=?, email=?, profilePic=?, OP_status=? WHERE user_id=?",
                        bean.Firstname, bean.lastName, bean.emailId, bean.profilePic, bean.opStatus, userId);
            } else {
                msg = "User not found.";
            }
        } catch (Exception e) {
            e.printStackTrace();
            msg = "Profile not saved.";
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (db != null)
                db.close();
        }
        return msg;
    }

    /**
     * Stores the new password of the logged-in user. opStatus 0 follows the server's approval;
     * opStatus 2 (offline) also flags the row for the next sync.
     */
    public void changePassword(String currentPassword, String newPassword, int opStatus) {
        DBHelper db = new DBHelper(context);
        try {
            String userId = Pref.getStringValue(context, "User_Id", "");
            if (opStatus == 0)
                db.execute("UPDATE pivi_users SET password=? WHERE user_id=?", newPassword, userId);
            else
                db.execute("UPDATE pivi_users SET password=?, OP_status=? WHERE user_id=?",
                        newPassword, opStatus, userId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
    }

    /**
     * The logged-in user's stored row, or null when there is none.
     */
    public GetUserInfoResult userInfo() {
        GetUserInfoResult bean = null;
        DBHelper db = new DBHelper(context);
        Cursor cursor = null;
        try {
            cursor = db.query("SELECT user_id, first_name, last_name, email, password, profilePic, notification, device_token, created, OP_status"
                    + " FROM pivi_users WHERE user_id=?", Pref.getStringValue(context, "User_Id", ""));
            if (cursor != null && cursor.moveToFirst()) {
                bean = readUser(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (db != null)
                db.close();
        }
        return bean;
    }

    /**
     * The logged-in user's row when its OP_status is opStatus (2: changes to send in a sync).
     */
    public ArrayList<GetUserInfoResult> getOfflineUser(int opStatus) {
        ArrayList<GetUserInfoResult> userList = new ArrayList<>();
        DBHelper db = new DBHelper(context);
        Cursor cursor = null;
        try {
            cursor = db.query("SELECT user_id, first_name, last_name, email, password, profilePic, notification, device_token, created, OP_status"
                            + " FROM pivi_users WHERE OP_status=? AND user_id=?",
                    String.valueOf(opStatus), Pref.getStringValue(context, "User_Id", ""));
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    userList.add(readUser(cursor));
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
        return userList;
    }

    /**
     * After a sync: the logged-in user's row takes the server's id (bean.userID) and counts as
     * synced.
     */
    public void updateOfflineUser(GetUserInfoResult bean) {
        DBHelper db = new DBHelper(context);
        try {
            db.execute("UPDATE pivi_users SET user_id=?, OP_status=0 WHERE user_id=?",
                    bean.userID, Pref.getStringValue(context, "User_Id", ""));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
    }

    private GetUserInfoResult readUser(Cursor cursor) {
        GetUserInfoResult bean = new GetUserInfoResult();
        bean.userID = cursor.getString(0);
        bean.Firstname = cursor.getString(1);
        bean.lastName = cursor.getString(2);
        bean.emailId = cursor.getString(3);
        bean.password = cursor.getString(4);
        bean.profilePic = cursor.getString(5);
        bean.notification = cursor.getString(6);
        bean.deviceToken = cursor.getString(7);
        bean.createdDate = cursor.getString(8);
        bean.opStatus = cursor.getInt(9);
        return bean;
    }
}
