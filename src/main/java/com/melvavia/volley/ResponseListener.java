package com.melvavia.volley;

import com.melvavia.data.Constant;

/**
 * How an API class reports back to its screen: tag is the API's endpoint name (compared with ==),
 * obj its payload or null.
 */
public interface ResponseListener {
    void onResponse(String tag, Constant.API_RESULT result, Object obj);
}
