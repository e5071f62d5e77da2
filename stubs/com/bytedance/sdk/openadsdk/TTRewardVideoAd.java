/*
 * Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk; not served by Maven Central).
 * TTRewardVideoAd: a rewarded video. The stand-in has no video to play: shown, it runs the events
 * of a video watched to its end (shown, completed, closed), one per turn of the main looper.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTRewardVideoAd {
    private RewardAdInteractionListener mListener;

    TTRewardVideoAd() {
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onSkippedVideo();
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        mListener = listener;
    }

    /** The stand-in's video has no bar to click, so no download ever starts from it. */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public void showRewardVideoAd(Activity activity) {
        final RewardAdInteractionListener listener = mListener;
        if (listener != null) {
            // Unlike the Pangle SDK, this stub ignores the activity and never reports
            // onRewardVerify.
            TTVideoPlayer.playToEnd(listener::onAdShow, listener::onVideoComplete, listener::onAdClose);
        }
    }
}
