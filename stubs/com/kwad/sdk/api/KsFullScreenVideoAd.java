/*
 * Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api; not served by Maven Central).
 * KsFullScreenVideoAd: a full-screen video with no video: shown, a plain placeholder covers the
 * activity for one second (a tap on it is the ad's click), then the video ends and the page is
 * dismissed. An ad shows once.
 */
package com.kwad.sdk.api;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class KsFullScreenVideoAd {
    private static final long PLAY_MS = 1000;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private FullScreenVideoAdInteractionListener mListener;
    private boolean mEnable = true;

    KsFullScreenVideoAd() {
    }

    public interface FullScreenVideoAdInteractionListener {
        void onAdClicked();

        void onPageDismiss();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayEnd();

        void onVideoPlayStart();

        void onSkippedVideo();
    }

    public boolean isAdEnable() {
        return mEnable;
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        mListener = listener;
    }

    public void showFullScreenVideoAd(Activity activity, KsVideoPlayConfig config) {
        final FullScreenVideoAdInteractionListener listener = mListener;
        mEnable = false;
        if (activity == null) {
            mHandler.post(() -> {
                listener.onVideoPlayError(-1, 0);
                listener.onPageDismiss();
            });
            return;
        }
        final View view = new View(activity);
        view.setBackgroundColor(Color.DKGRAY);
        view.setOnClickListener(v -> listener.onAdClicked());
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mHandler.post(listener::onVideoPlayStart);
        mHandler.postDelayed(() -> {
            listener.onVideoPlayEnd();
            ((ViewGroup) view.getParent()).removeView(view);
            listener.onPageDismiss();
        }, PLAY_MS);
    }
}
