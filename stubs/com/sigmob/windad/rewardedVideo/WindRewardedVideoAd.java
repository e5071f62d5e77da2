/*
 * Stand-in for the Sigmob ad SDK (com.sigmob.windad; not served by Maven Central).
 * WindRewardedVideoAd: the shared rewarded video. A load answers on the main looper (an empty
 * placement id fails) and makes that placement ready; a show takes the ready ad, covers the
 * activity with a plain placeholder for one second (a tap on it is the ad's click), then the video
 * ends and closes with its reward.
 */
package com.sigmob.windad.rewardedVideo;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.sigmob.windad.WindAdError;

import java.util.HashSet;
import java.util.Set;

public class WindRewardedVideoAd {
    private static final long PLAY_MS = 1000;
    private static final WindRewardedVideoAd sInstance = new WindRewardedVideoAd();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Set<String> mReady = new HashSet<>();
    private WindRewardedVideoAdListener mListener;

    private WindRewardedVideoAd() {
    }

    public static WindRewardedVideoAd sharedInstance() {
        return sInstance;
    }

    public void setWindRewardedVideoAdListener(WindRewardedVideoAdListener listener) {
        mListener = listener;
    }

    public boolean isReady(String placementId) {
        return mReady.contains(placementId);
    }

    public void loadAd(WindRewardAdRequest request) {
        final String id = request.placementId;
        mHandler.post(() -> {
            if (TextUtils.isEmpty(id)) {
                mListener.onVideoAdLoadError(new WindAdError(600100, "placementId is empty"), id);
                return;
            }
            mReady.add(id);
            mListener.onVideoAdPreLoadSuccess(id);
            mListener.onVideoAdLoadSuccess(id);
        });
    }

    public void show(Activity activity, WindRewardAdRequest request) {
        final String id = request.placementId;
        final WindRewardedVideoAdListener listener = mListener;
        if (activity == null || !mReady.remove(id)) {
            mHandler.post(() -> {
                listener.onVideoAdPlayError(new WindAdError(600200, "ad not ready"), id);
                listener.onVideoAdClosed(new WindRewardInfo(false), id);
            });
            return;
        }
        final View view = new View(activity);
        view.setBackgroundColor(Color.DKGRAY);
        view.setOnClickListener(v -> listener.onVideoAdClicked(id));
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mHandler.post(() -> listener.onVideoAdPlayStart(id));
        mHandler.postDelayed(() -> {
            listener.onVideoAdPlayEnd(id);
            ((ViewGroup) view.getParent()).removeView(view);
            listener.onVideoAdClosed(new WindRewardInfo(true), id);
        }, PLAY_MS);
    }
}
