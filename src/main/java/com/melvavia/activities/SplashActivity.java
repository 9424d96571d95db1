/*
 * Shows a full-screen splash screen, starts crash reporting, and after a fixed delay opens the
 * login screen or the main screen. Which one depends on whether a user id is saved in preferences.
 * The delay runs on a background thread that is started in onCreate and interrupted in onDestroy.
 * Meanwhile, when Google Play services are available, it fetches a GCM registration id. Because
 * getRegistrationId returns an empty string, registration always runs in the background in that
 * case. The resulting id is stored in preferences, in the static regId, and in Utils.DEVICE_TOKEN.
 */
package com.melvavia.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.melvavia.R;
import com.melvavia.data.Pref;
import com.melvavia.data.Utils;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;

public class SplashActivity extends AppCompatActivity {

    /**
     * The delay is in milliseconds, so 2000 is two seconds.
     */
    private static int SPLASH_TIME_OUT = 2000;
    public String strUserId = null;
    private GoogleCloudMessaging gcm;
    public static String regId = null;
    /**
     * Holds the application context rather than the activity, so this static field does not keep
     * the splash screen alive.
     */
    public static Context context = null;
    /**
     * The timer thread; interrupted at destroy so a screen left early opens nothing.
     */
    private Thread background;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); //Remove title bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_splash);
        Utils.addActivities("SplashActivity", this);
        context = getApplicationContext();
        // The empty default stands for no saved user. The timer thread compares against it to
        // choose login.
        strUserId = Pref.getStringValue(this, "User_Id", "");
        Utils.systemUpgrade(this);

        background = new Thread() {
                public void run() {
                    try {
                        // Wait SPLASH_TIME_OUT ms, then open login or main screen
                        sleep(SPLASH_TIME_OUT);
                        if (strUserId.equalsIgnoreCase("")) {
                            Intent i = new Intent(SplashActivity.this, LoginActivity.class);
                            startActivity(i);
                            // Finishing here means Back on the next screen does not return to the
                            // splash.
                            finish();
                            overridePendingTransition(R.anim.activity_start_in, R.anim.activity_start_out);
                        } else {
                            Intent i = new Intent(SplashActivity.this, MainActivity.class);
                            startActivity(i);
                            finish();
                            overridePendingTransition(R.anim.activity_start_in, R.anim.activity_start_out);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            background.start(); // start the thread
            if (checkPlayServices()) {
                gcm = GoogleCloudMessaging.getInstance(this);
                regId = getRegistrationId(this);
                Log.i("regid", regId);
                // Since getRegistrationId always returns "", this branch runs whenever Play
                // services are available.
                if (regId == null || regId.trim().length() <= 0) {
                    registerInBackground();
                    Log.i("registration ID===>", "" + regId);
                } else {
                    Log.i("registration ID===>", "" + Utils.DEVICE_TOKEN);
                }
            }
        }

    @Override
    protected void onDestroy() {
        background.interrupt();
        super.onDestroy();
    }

    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // Any result other than SUCCESS returns false, and onCreate then skips GCM setup entirely.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
            }
            return false;
        }
        return true;
    }

    //Registers with GCM in the background and stores the registration ID.
    private void registerInBackground() {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(SplashActivity.this);
                    }
                    // register performs a blocking network call, which is why this work runs
                    // inside an AsyncTask.
                    regId = gcm.register(Utils.GCM_SENDER_ID);
                    msg = "Device registered, registration ID=" + regId;

                    Pref.setStringValue(SplashActivity.this, "DeviceToken", regId);
                    Log.i("registration ID===>", "" + regId);
                    Utils.DEVICE_TOKEN = regId;

                } catch (IOException ex) {
                    // On failure, regId keeps its previous value, and neither the preference nor
                    // DEVICE_TOKEN is updated.
                    msg = "Error :" + ex.getMessage();
                }

                return msg;
            }

        }.execute(new Void[0]);
    }

    private String getRegistrationId(Context context) {
        // Always returns an empty string, so onCreate treats every launch as unregistered.
        return "";
    }
    }
