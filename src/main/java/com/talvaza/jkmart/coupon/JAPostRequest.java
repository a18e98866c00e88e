package com.talvaza.jkmart.coupon;

import com.android.volley.Response;
import com.talvaza.jkmart.helper.JPArrayVolley;

import org.json.JSONArray;

import java.util.Map;

/**
 * A POST that sends the given map as its form and delivers the reply as a JSONArray.
 */
public class JAPostRequest extends JPArrayVolley {

    private final Map<String, String> mParams;

    public JAPostRequest(String url, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener, Map<String, String> params) {
        super(url, listener, errorListener);
        mParams = params;
    }

    @Override
    protected Map<String, String> getParams() {
        return mParams;
    }
}
