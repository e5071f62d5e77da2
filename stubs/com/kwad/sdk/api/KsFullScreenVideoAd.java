/*
 * Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api; not served by Maven Central).
 * KsFullScreenVideoAd: a full-screen video with no video: shown, a plain placeholder covers the
 * activity for one second (a tap on it is the ad's click), then the video ends and the page is
 * dismissed. An ad shows once.
 */
package com.kwad.sdk.api;

import android.app.Activity;

public class KsFullScreenVideoAd {
    private final KsVideoPlayer mPlayer = new KsVideoPlayer();
    private FullScreenVideoAdInteractionListener mListener;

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
        return mPlayer.isEnable();
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        mListener = listener;
    }

    public void showFullScreenVideoAd(Activity activity, KsVideoPlayConfig config) {
        final FullScreenVideoAdInteractionListener listener = mListener;
        mPlayer.show(activity, () -> listener.onVideoPlayError(-1, 0), listener::onAdClicked, listener::onVideoPlayStart,
                listener::onVideoPlayEnd, listener::onPageDismiss);
    }
}
