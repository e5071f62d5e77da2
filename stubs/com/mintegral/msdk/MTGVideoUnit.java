/*
 * Stand-in for the Mintegral ad SDK (com.mintegral.msdk; not served by Maven Central).
 * MTGVideoUnit: what the rewarded and the interstitial video handlers share, one video unit. A load
 * answers on the main looper (no context or an empty unit id fails) and makes the unit ready; a
 * show takes the ready ad, covers the activity with a plain placeholder for one second (a tap on it
 * is the ad's click), then the video ends and the ad closes. Each step reports through the
 * handler's listener.
 */
package com.mintegral.msdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

public final class MTGVideoUnit {
    private static final long PLAY_MS = 1000;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Context mContext;
    private final String mUnitId;
    private boolean mReady;

    /** A load or show that failed, and why. */
    public interface Failure {
        void onFail(String msg);
    }

    public MTGVideoUnit(Context context, String unitId) {
        mContext = context;
        mUnitId = unitId;
    }

    public boolean isReady() {
        return mReady;
    }

    public void load(Failure failed, Runnable loaded) {
        mHandler.post(() -> {
            if (mContext == null || TextUtils.isEmpty(mUnitId)) {
                failed.onFail("invalid unitId or context");
                return;
            }
            mReady = true;
            loaded.run();
        });
    }

    /** ended runs as the video ends, before the placeholder goes and the ad closes. */
    public void show(Failure failed, Runnable clicked, Runnable shown, Runnable ended, Runnable closed) {
        if (!mReady || !(mContext instanceof Activity)) {
            mHandler.post(() -> failed.onFail("not ready"));
            return;
        }
        mReady = false;
        final View view = new View(mContext);
        view.setBackgroundColor(Color.DKGRAY);
        view.setOnClickListener(v -> clicked.run());
        ((Activity) mContext).addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mHandler.post(shown);
        mHandler.postDelayed(() -> {
            ended.run();
            ((ViewGroup) view.getParent()).removeView(view);
            closed.run();
        }, PLAY_MS);
    }
}
