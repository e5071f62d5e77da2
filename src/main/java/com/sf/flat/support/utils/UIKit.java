/*
 * Queues runnables on the main looper from any thread; post and postDelayed return at once, and
 * the work runs later.
 */
package com.sf.flat.support.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread.
 */
public class UIKit {

    public static void post(Runnable r) {
        // Each call makes a new Handler bound to the main looper, not to the caller's thread.
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void postDelayed(long delayMillis, Runnable r) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delayMillis);
    }
}
