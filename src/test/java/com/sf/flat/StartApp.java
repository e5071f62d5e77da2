package com.sf.flat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * The start command (README): launches MainActivity as Android would, from the manifest and its
 * Application, answers the permission prompt as a player who allows it, runs the main looper past
 * the start-up timers, lets the page report that it has loaded (Robolectric's web view runs no
 * page), and prints what the app shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        ShadowLog.stream = System.out;
        // Unlike GameTestSupport.start, no permission is granted first, so the app's own prompt is
        // seen.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // No request means the start was not held for permissions.
        if (request != null) {
            Application app = RuntimeEnvironment.getApplication();
            // Granting on the application as well keeps later permission checks in line with the
            // answer.
            shadowOf(app).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
        // Past the 10 s X5 fallback, as in GameTestSupport.start.
        GameTestSupport.idle(11000);
        print(activity);
        // Robolectric reports no page progress itself, and the loading view leaves only at 100.
        GameTestSupport.pageProgress(100);
        GameTestSupport.idle(1000);
        print(activity);
    }

    private static void print(MainActivity activity) {
        // shadowWebView needs mWebView; without one nothing was loaded.
        String url = activity.mWebView == null ? null : GameTestSupport.shadowWebView().getLastLoadedUrl();
        System.out.println("== web view: " + (activity.mWebView == null ? "none" : activity.mWebView.getClass().getSimpleName())
                + ", loaded: " + url
                + ", shown: " + (activity.mWebView != null && ((View) activity.mWebView).getVisibility() == View.VISIBLE));
        System.out.println("== loading view: " + (activity.mLoadingView == null ? "gone"
                : "up, progress " + activity.mLoadingView.appPercent + "%"));
    }
}
