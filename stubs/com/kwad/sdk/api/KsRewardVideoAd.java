/*
 * Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api; not served by Maven Central).
 * KsRewardVideoAd: a rewarded video with no video: shown, a plain placeholder covers the activity
 * for one second (a tap on it is the ad's click), then the video ends, the reward is verified and
 * the page is dismissed. An ad shows once.
 */
package com.kwad.sdk.api;

import android.app.Activity;

public class KsRewardVideoAd {
    private final KsVideoPlayer mPlayer = new KsVideoPlayer();
    private RewardAdInteractionListener mListener;

    KsRewardVideoAd() {
    }

    public interface RewardAdInteractionListener {
        void onAdClicked();

        void onPageDismiss();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayEnd();

        void onVideoPlayStart();

        void onRewardVerify();
    }

    public boolean isAdEnable() {
        return mPlayer.isEnable();
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        mListener = listener;
    }

    public void showRewardVideoAd(Activity activity, KsVideoPlayConfig config) {
        final RewardAdInteractionListener listener = mListener;
        mPlayer.show(activity, () -> listener.onVideoPlayError(-1, 0), listener::onAdClicked, listener::onVideoPlayStart, () -> {
            listener.onVideoPlayEnd();
            listener.onRewardVerify();
        }, listener::onPageDismiss);
    }
}
