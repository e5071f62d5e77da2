/*
 * Stand-in for the PPC touch-collection SDK (com.android.col.pp, not served by Maven Central):
 * init keeps the application context and the app id, dt counts the touches the activity hands it
 * once init has run. Nothing is collected beyond that count and nothing is sent anywhere.
 */
package com.android.col.pp;

import android.content.Context;
import android.view.MotionEvent;

public class PPC {

    private static Context context;
    private static String appId;
    private static int touches;

    public static void init(Context c, String id) {
        context = c.getApplicationContext();
        appId = id;
    }

    public static void dt(MotionEvent ev) {
        if (context != null && ev != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touches++;
        }
    }
}
