package com.sf.flat.da;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.sf.flat.GameTestSupport;
import com.sf.flat.JavaScriptSupport;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

/**
 * The page's side of the D calls: each answer a callback gets, in turn, and the views on screen.
 */
final class DAPage {

    /**
     * The page calls fn(args) (none when fn is null) and the main looper runs ms on, one task at a
     * time; returns what cb heard, in order, as "r" (with "c" after a close), e.g. "start,close2".
     */
    static String call(long ms, String cb, String fn, Object... args) throws Exception {
        // The script seen before the call is remembered, so an answer left over from an earlier
        // call is not heard again.
        String last = GameTestSupport.lastJs();
        if (fn != null) {
            JSONObject body = new JSONObject().put("functionName", fn).put("arguments", new JSONArray(Arrays.asList(args)));
            GameTestSupport.shadowWebView().getWebViewClient()
                    .shouldOverrideUrlLoading(GameTestSupport.webView(), JavaScriptSupport.SFHEADER + ":" + body);
        }
        List<String> heard = new ArrayList<>();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + ms;
        while (true) {
            String js = GameTestSupport.lastJs();
            // Only a script that changed since the last look counts, so one answer is heard once.
            // Running one task at a time keeps two answers from landing between looks, where only
            // the later would be seen.
            if (js != null && !js.equals(last) && js.startsWith("javascript:" + cb + "(")) {
                JSONObject r = new JSONObject(GameTestSupport.callbackData(js));
                heard.add(r.getString("r") + r.optString("c"));
            }
            last = js;
            Duration next = looper.getNextScheduledTaskTime();
            // A zero time means nothing is queued. A task due after end is left for the final idle
            // and is not stepped here.
            if (next.isZero() || next.toMillis() > end) {
                break;
            }
            looper.runOneTask();
        }
        // The clock is moved on to end even when the queue ran dry early, so every call spends its
        // full ms.
        GameTestSupport.idle(Math.max(0, end - SystemClock.uptimeMillis()));
        return String.join(",", heard);
    }

    /** Every view in the activity's window, parents before their children. */
    static List<View> views(Activity act) {
        List<View> all = new ArrayList<>();
        collect(act.getWindow().getDecorView(), all);
        return all;
    }

    /** The views on screen now that were not there before. */
    static List<View> added(Activity act, Collection<View> before) {
        List<View> now = views(act);
        now.removeAll(before);
        return now;
    }

    /**
     * Depth-first, adding each view before its children, so parents come first.
     */
    private static void collect(View v, List<View> all) {
        all.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), all);
            }
        }
    }
}
