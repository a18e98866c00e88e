package com.talvaza.jkmart.helper;

import com.talvaza.jkmart.other.JSONParserVolley;

/**
 * The splash screen's name for JSONParserVolley: a Volley string reply as a JSONObject, never null.
 */
public class JPStringVolley extends JSONParserVolley {

    public JPStringVolley(String response) {
        super(response);
    }
}
