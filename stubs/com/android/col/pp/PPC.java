/*
 * Stand-in for the PPC touch-collection SDK (com.android.col.pp, not served by Maven Central):
 * init and dt take what the activity hands them and keep nothing. Nothing is collected and nothing
 * is sent anywhere.
 */
package com.android.col.pp;

import android.content.Context;
import android.view.MotionEvent;

public class PPC {

    public static void init(Context context, String id) {
    }

    public static void dt(MotionEvent ev) {
    }
}
