package com.melvavia.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The local copy of the user's goals, tasks, notifications and profile. The tables are created on
 * first use. OP_status: 0 synced, 1 pending add, 2 pending update, 3 pending delete.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "pivi.db";
    private static final int DATABASE_VERSION = 1;

    private static final String[] TABLES = {"pivi_goal", "pivi_task", "pivi_notification", "pivi_users"};

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE pivi_goal (id INTEGER PRIMARY KEY AUTOINCREMENT, goal_id TEXT NOT NULL DEFAULT '', user_id TEXT NOT NULL DEFAULT '',"
                + " title TEXT NOT NULL DEFAULT '', description TEXT NOT NULL DEFAULT '', due_date TEXT NOT NULL DEFAULT '', status TEXT NOT NULL DEFAULT '0',"
                + " completion_date TEXT NOT NULL DEFAULT '', image TEXT NOT NULL DEFAULT '', measured TEXT NOT NULL DEFAULT '', created TEXT NOT NULL DEFAULT '',"
                + " OP_status INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE pivi_task (id INTEGER PRIMARY KEY AUTOINCREMENT, task_id TEXT NOT NULL DEFAULT '', user_id TEXT NOT NULL DEFAULT '',"
                + " tempGoal_id INTEGER NOT NULL DEFAULT 0, goal_id TEXT NOT NULL DEFAULT '', title TEXT NOT NULL DEFAULT '', description TEXT NOT NULL DEFAULT '',"
                + " start_date TEXT NOT NULL DEFAULT '', due_date TEXT NOT NULL DEFAULT '', impact_type TEXT NOT NULL DEFAULT '', priority_type TEXT NOT NULL DEFAULT '',"
                + " zone TEXT NOT NULL DEFAULT '', type TEXT NOT NULL DEFAULT '', status TEXT NOT NULL DEFAULT '0', completion_date TEXT NOT NULL DEFAULT '',"
                + " notification TEXT NOT NULL DEFAULT '0', created TEXT NOT NULL DEFAULT '', calendar_task_id TEXT NOT NULL DEFAULT '', OP_status INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE pivi_notification (id INTEGER PRIMARY KEY AUTOINCREMENT, notification_id TEXT, user_id TEXT NOT NULL DEFAULT '',"
                + " message TEXT NOT NULL DEFAULT '', created TEXT NOT NULL DEFAULT '', status TEXT NOT NULL DEFAULT '1', OP_status INTEGER NOT NULL DEFAULT 1)");
        db.execSQL("CREATE TABLE pivi_users (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT NOT NULL DEFAULT '', first_name TEXT NOT NULL DEFAULT '',"
                + " last_name TEXT NOT NULL DEFAULT '', email TEXT NOT NULL DEFAULT '', password TEXT NOT NULL DEFAULT '', profilePic TEXT NOT NULL DEFAULT '',"
                + " notification TEXT NOT NULL DEFAULT '', device_token TEXT NOT NULL DEFAULT '', created TEXT NOT NULL DEFAULT '', OP_status INTEGER NOT NULL DEFAULT 0)");
    }

    /**
     * The local tables are a copy of the server's, so a new schema version starts them afresh.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String table : TABLES)
            db.execSQL("DROP TABLE IF EXISTS " + table);
        onCreate(db);
    }

    /**
     * Runs a SELECT, with args bound to its ? marks. Returns null when the statement fails.
     */
    public Cursor query(String sql, String... args) {
        try {
            return getWritableDatabase().rawQuery(sql, args);
        } catch (Exception e) {
            Utils.print("DBHelper query failed :: " + sql, e);
            return null;
        }
    }

    /**
     * Runs any other statement, with args bound to its ? marks. A failure is thrown to the caller.
     */
    public void execute(String sql, Object... args) {
        getWritableDatabase().execSQL(sql, args);
    }

    /**
     * True when table has a row with field1 = value1 AND (or, isAnd false, OR) field2 = value2.
     * extraCondition, when not null, is a further SQL condition the row must meet. The query runs
     * on db, which stays open.
     */
    public boolean isExistRecord(String table, String field1, String value1, boolean isAnd, String field2, String value2,
                                 String extraCondition, DBHelper db) {
        Cursor cursor = null;
        try {
            String sql = "SELECT * FROM " + table + " WHERE (" + field1 + "=? " + (isAnd ? "AND " : "OR ") + field2 + "=?)";
            if (extraCondition != null)
                sql = sql + " AND " + extraCondition;
            cursor = db.query(sql, value1, value2);
            return cursor != null && cursor.getCount() > 0;
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
    }

    /**
     * Makes value fit inside a '...' SQL literal: it's becomes it''s, and null becomes "".
     */
    public static String getDBStr(String value) {
        if (value == null)
            return "";
        return value.replace("'", "''");
    }

    /**
     * Brings a date to the stored form: "yyyy-MM-dd" stays a date, and a date-time with or without
     * seconds ("HH" or the 1-24 "kk" hour) becomes "yyyy-MM-dd HH:mm:ss". "" and null give "", and
     * any other text (for example "0000-00-00") is returned unchanged.
     */
    public static String changeDate(String date) {
        if (date == null || date.trim().isEmpty())
            return "";
        date = date.trim();
        String[] inPatterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd kk:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd kk:mm", "yyyy-MM-dd"};
        for (String pattern : inPatterns) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date value = format.parse(date, position);
            if (value != null && position.getIndex() == date.length()) {
                String outPattern = pattern.equals("yyyy-MM-dd") ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss";
                return new SimpleDateFormat(outPattern, Locale.US).format(value);
            }
        }
        return date;
    }
}
