package com.sf.flat.support.utils;

import android.content.Context;

import java.io.File;

/**
 * Debug builds copy the device log into logcat.txt in the app's external files dir (the internal
 * one when there is none) from startLogcat until stopLogcat.
 */
public class LogcatManager {

    private static final LogcatManager INSTANCE = new LogcatManager();

    private Process process;

    public static LogcatManager getInstance() {
        return INSTANCE;
    }

    public synchronized void startLogcat() {
        // Only one logcat process runs at a time; a second start is ignored.
        if (process != null) return;
        try {
            Context ctx = XFramework.getApplicationContext();
            File dir = ctx.getExternalFilesDir(null);
            // getExternalFilesDir returns null when external storage is not available.
            if (dir == null) dir = ctx.getFilesDir();
            // -f sends the output to the file, and -v time puts a timestamp on each line.
            process = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time", "-f",
                    new File(dir, "logcat.txt").getAbsolutePath()});
        } catch (Throwable t) {
            // On failure process stays null, so a later start tries again.
            LogHelper.e("logcat", "start failed: " + t);
        }
    }

    public synchronized void stopLogcat() {
        if (process != null) {
            // The file keeps what was written before the process ended.
            process.destroy();
            process = null;
        }
    }
}
