package com.melvavia.volley;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Reply of one WebInterface request: the body parsed as JSON, or the error (no connection,
 * timeout, HTTP error status, a body that is not JSON).
 */
public interface DataResponseListener {
    void onResponse(JSONObject jsonDoc);

    void onFailure(VolleyError error);
}
