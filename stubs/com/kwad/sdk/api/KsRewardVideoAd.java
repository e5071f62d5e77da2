/*
 * Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api; not served by Maven Central).
 * KsRewardVideoAd: a rewarded video with no video: shown, a plain placeholder covers the activity
 * for one second (a tap on it is the ad's click), then the video ends, the reward is verified and
 * the page is dismissed. An ad shows once.
 */
package com.kwad.sdk.api;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class KsRewardVideoAd {
    private static final long PLAY_MS = 1000;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private RewardAdInteractionListener mListener;
    private boolean mEnable = true;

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
        return mEnable;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        mListener = listener;
    }

    public void showRewardVideoAd(Activity activity, KsVideoPlayConfig config) {
        final RewardAdInteractionListener listener = mListener;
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
            listener.onRewardVerify();
            ((ViewGroup) view.getParent()).removeView(view);
            listener.onPageDismiss();
        }, PLAY_MS);
    }
}
