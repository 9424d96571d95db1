package com.melvavia.volley;

import android.app.Application;
import android.content.Context;

/**
 * The application (named in the manifest); keeps its context for code that has none of its own.
 */
public class AppController extends Application {
    public static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
    }
}
