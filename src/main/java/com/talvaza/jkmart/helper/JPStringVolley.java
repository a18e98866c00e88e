package com.talvaza.jkmart.helper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a Volley string reply into a JSONObject. A body that is not a JSON object gives an empty
 * JSONObject, never null.
 */
public class JPStringVolley {

    private final String response;

    public JPStringVolley(String response) {
        this.response = response;
    }

    public JSONObject JSONParseVolley() {
        try {
            return response == null ? new JSONObject() : new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }
}
