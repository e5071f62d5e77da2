/*
 * Stand-in for the Sigmob ad SDK (com.sigmob.windad; not served by Maven Central).
 * WindVideoPlayer: what the shared full-screen and rewarded videos share. A load answers on the
 * main looper (an empty placement id fails) and makes that placement ready; a show takes the ready
 * ad, covers the activity with a plain placeholder for one second (a tap on it is the ad's click),
 * then the video ends and closes as complete; a show with no activity or no ready ad fails and
 * closes as not complete. Each step reports through the video's listener.
 */
package com.sigmob.windad;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.Set;

public final class WindVideoPlayer {
    private static final long PLAY_MS = 1000;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Set<String> mReady = new HashSet<>();

    /** A load or show that failed. */
    public interface Failure {
        void onFail(WindAdError error);
    }

    /** The video closed, played to its end or not. */
    public interface Close {
        void onClose(boolean complete);
    }

    public boolean isReady(String placementId) {
        return mReady.contains(placementId);
    }

    public void load(String placementId, Failure failed, Runnable loaded) {
        mHandler.post(() -> {
            if (TextUtils.isEmpty(placementId)) {
                failed.onFail(new WindAdError(600100, "placementId is empty"));
                return;
            }
            mReady.add(placementId);
            loaded.run();
        });
    }

    public void show(Activity activity, String placementId, Failure failed, Runnable clicked, Runnable started, Runnable ended, Close closed) {
        if (activity == null || !mReady.remove(placementId)) {
            mHandler.post(() -> {
                failed.onFail(new WindAdError(600200, "ad not ready"));
                closed.onClose(false);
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
            closed.onClose(true);
        }, PLAY_MS);
    }
}
