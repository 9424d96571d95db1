// Stand-in for the device's calendar provider (content://com.android.calendar), which the host
// lacks: the tables calendars (_id, calendar_displayName) and events, as the calendar sync of
// CalenderBaseActivity uses them. Rows live in an in-memory SQLite database, so the projections
// and where clauses the app builds are evaluated as the real provider would. insert() returns
// content://com.android.calendar/<table>/<new _id>. Registered by the tests:
// Robolectric.setupContentProvider(CalendarProviderStub.class, "com.android.calendar").
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class CalendarProviderStub extends ContentProvider {

    private static final UriMatcher TABLES = new UriMatcher(UriMatcher.NO_MATCH);
    private static final String[] NAMES = {"calendars", "events"};

    static {
        for (int i = 0; i < NAMES.length; i++)
            TABLES.addURI("com.android.calendar", NAMES[i], i);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_displayName TEXT)");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER, title TEXT,"
                + " description TEXT, eventLocation TEXT, dtstart INTEGER, dtend INTEGER, allDay INTEGER,"
                + " eventStatus INTEGER, hasAlarm INTEGER, eventTimezone TEXT)");
        return true;
    }

    private static String table(Uri uri) {
        int match = TABLES.match(uri);
        if (match == UriMatcher.NO_MATCH)
            throw new IllegalArgumentException("Unknown URI " + uri);
        return NAMES[match];
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insertOrThrow(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
