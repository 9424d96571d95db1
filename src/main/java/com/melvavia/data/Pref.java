/*
 * Reads and writes String settings in one private SharedPreferences file; each call opens it again
 * through getPref, so callers only need a Context.
 */
package com.melvavia.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, all kept as Strings in one SharedPreferences file.
 */
public class Pref {

    private static final String PREF_FILE = "pivi_pref";

    private static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    public static String getStringValue(Context context, String key, String defValue) {
        return getPref(context).getString(key, defValue);
    }

    public static void setStringValue(Context context, String key, String value) {
        // apply() writes to disk in the background, but a following getStringValue already returns
        // the new value.
        getPref(context).edit().putString(key, value).apply();
    }
}
