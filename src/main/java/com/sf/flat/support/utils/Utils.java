package com.sf.flat.support.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

public class Utils {

    /**
     * A social call (login, share) is waiting for its answer; MainActivity.onResume answers it
     * {"r":"fail"} when the player comes back and no answer came (isSocialCB still false).
     */
    public static boolean isSocial = false;
    /**
     * True once an answer came; setCallback clears it for each new call.
     */
    public static boolean isSocialCB = false;
    private static String callback = null;

    public static String getCallback() {
        return callback;
    }

    /**
     * Holds the page callback of the social call now waiting for its answer.
     */
    public static void setCallback(String cb) {
        callback = cb;
        isSocial = true;
        isSocialCB = false;
    }

    /**
     * A string resource looked up by name, or "" when there is none.
     */
    public static String getString(Context ctx, String name) {
        int id = ctx.getResources().getIdentifier(name, "string", ctx.getPackageName());
        // getIdentifier gives 0 when no string resource has that name.
        return id == 0 ? "" : ctx.getString(id);
    }

    public static boolean isDebug() {
        Context ctx = XFramework.getApplicationContext();
        // With no application context yet, the app counts as not debuggable.
        return ctx != null && (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isAppInstalled(String packageName) {
        try {
            // Flags 0: only whether the package is known matters here.
            XFramework.getApplicationContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getAndroidId(Context ctx) {
        try {
            // Any Throwable yields null instead of an exception, so callers must handle null.
            return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable t) {
            return null;
        }
    }
}
