package com.talvaza.jkmart.other;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley request queue, so that screens and adapters don't each start dispatcher threads
 * that are never stopped.
 */
public class AppQueue {

    private static RequestQueue queue;
    private static Context app;

    public static synchronized RequestQueue get(Context context) {
        Context c = context.getApplicationContext();
        if (queue == null || app != c) {
            app = c;
            queue = Volley.newRequestQueue(c);
        }
        return queue;
    }
}
