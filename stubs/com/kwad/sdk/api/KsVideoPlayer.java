/*
 * Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api; not served by Maven Central).
 * KsVideoPlayer: the play the full-screen and the rewarded video share, with no video. An ad shows
 * once: shown, a plain placeholder covers the activity for one second (a tap on it is the ad's
 * click), then the video ends and the page is dismissed; with no activity the play fails and the
 * page is dismissed. Each step reports through the ad's listener.
 */
package com.kwad.sdk.api;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

final class KsVideoPlayer {
    private static final long PLAY_MS = 1000;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mEnable = true;

    boolean isEnable() {
        return mEnable;
    }

    /** ended runs as the video ends, before the placeholder goes and the page is dismissed. */
    void show(Activity activity, Runnable failed, Runnable clicked, Runnable started, Runnable ended, Runnable dismissed) {
        mEnable = false;
        if (activity == null) {
            mHandler.post(() -> {
                failed.run();
                dismissed.run();
            });
            return;
        }
        final View view = new View(activity);
        view.setBackgroundColor(Color.DKGRAY);
        view.setOnClickListener(v -> clicked.run());
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mHandler.post(started);
        mHandler.postDelayed(() -> {
            ended.run();
            ((ViewGroup) view.getParent()).removeView(view);
            dismissed.run();
        }, PLAY_MS);
    }
}
