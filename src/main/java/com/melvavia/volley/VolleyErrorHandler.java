package com.melvavia.volley;

import android.content.Context;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/**
 * Turns a Volley error into a text for the user.
 */
public class VolleyErrorHandler {

    public static String getMessage(VolleyError error, Context context) {
        if (error instanceof NoConnectionError) {
            return "No internet connection. Please check your network and try again.";
        } else if (error instanceof TimeoutError) {
            return "The server took too long to respond. Please try again.";
        } else if (error.networkResponse != null) {
            return "Server error (" + error.networkResponse.statusCode + "). Please try again later.";
        } else if (error.getMessage() != null) {
            return error.getMessage();
        }
        return error.toString();
    }
}
