/*
 * Writes app logs under the one tag sfgame; e and d put their tag argument in front of the message
 * instead of using it as the log tag.
 */
package com.sf.flat.support.utils;

import android.util.Log;

public class LogHelper {

    public static final String TAG = "sfgame";

    public static void log(String msg) {
        // String.valueOf turns a null message into "null", so Log.i never gets null.
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(TAG, tag + " " + msg);
    }

    public static void d(String tag, String msg) {
        Log.d(TAG, tag + " " + msg);
    }
}
