package com.melvavia.volley;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.melvavia.data.Constant;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Sends the api calls to the web service (Constant) and hands the JSON reply, or the error, to a
 * DataResponseListener on the main thread. All calls share one request queue.
 */
public class WebInterface {
    /**
     * Milliseconds to connect and to wait for the reply. There are no retries: every call is a
     * POST, and a repeated add or sync would be applied twice.
     */
    private static final int TIMEOUT_MS = 30000;
    private static RequestQueue requestQueue;
    private Context context;

    public WebInterface(Context context) {
        this.context = context;
    }

    /**
     * A form POST of params to Constant.BASE_URL + endpoint.
     */
    public void MakePostRequest(String endpoint, final Map<String, String> params, final DataResponseListener listener) {
        StringRequest request = new StringRequest(Request.Method.POST, Constant.BASE_URL + endpoint,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String body) {
                        deliver(body, listener);
                    }
                }, errorListener(listener)) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        add(request);
    }

    /**
     * A multipart POST of parts. An endpoint starting with ':' (port and path) goes to
     * Constant.HOST + endpoint, any other to Constant.BASE_URL + endpoint.
     */
    public void makeMultipartRequest(Map<String, DataPart> parts, String endpoint, final DataResponseListener listener) {
        String url = endpoint.startsWith(":") ? Constant.HOST + endpoint : Constant.BASE_URL + endpoint;
        VolleyMultipartRequest request = new VolleyMultipartRequest(url, parts,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        try {
                            deliver(bodyText(response), listener);
                        } catch (UnsupportedEncodingException e) {
                            listener.onFailure(new ParseError(e));
                        }
                    }
                }, errorListener(listener));
        add(request);
    }

    /**
     * The reply body in the charset its Content-Type names, UTF-8 (JSON's own) when it names none.
     */
    private static String bodyText(NetworkResponse response) throws UnsupportedEncodingException {
        return new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
    }

    private static void deliver(String body, DataResponseListener listener) {
        JSONObject jsonDoc;
        try {
            jsonDoc = new JSONObject(body);
        } catch (JSONException e) {
            listener.onFailure(new ParseError(e));
            return;
        }
        listener.onResponse(jsonDoc);
    }

    private static Response.ErrorListener errorListener(final DataResponseListener listener) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onFailure(error);
            }
        };
    }

    private void add(Request<?> request) {
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // A POST reply is never to be answered from the cache.
        request.setShouldCache(false);
        getRequestQueue(context).add(request);
    }

    private static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }
}
