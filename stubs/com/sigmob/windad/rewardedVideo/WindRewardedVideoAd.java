/*
 * Stand-in for the Sigmob ad SDK (com.sigmob.windad; not served by Maven Central).
 * WindRewardedVideoAd: the shared rewarded video. A load answers on the main looper (an empty
 * placement id fails) and makes that placement ready; a show takes the ready ad, covers the
 * activity with a plain placeholder for one second (a tap on it is the ad's click), then the video
 * ends and closes with its reward.
 */
package com.sigmob.windad.rewardedVideo;

import android.app.Activity;

import com.sigmob.windad.WindVideoPlayer;

public class WindRewardedVideoAd {
    private static final WindRewardedVideoAd sInstance = new WindRewardedVideoAd();
    private final WindVideoPlayer mPlayer = new WindVideoPlayer();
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
        return mPlayer.isReady(placementId);
    }

    public void loadAd(WindRewardAdRequest request) {
        final String id = request.placementId;
        mPlayer.load(id, error -> mListener.onVideoAdLoadError(error, id), () -> {
            mListener.onVideoAdPreLoadSuccess(id);
            mListener.onVideoAdLoadSuccess(id);
        });
    }

    public void show(Activity activity, WindRewardAdRequest request) {
        final String id = request.placementId;
        final WindRewardedVideoAdListener listener = mListener;
        mPlayer.show(activity, id, error -> listener.onVideoAdPlayError(error, id), () -> listener.onVideoAdClicked(id),
                () -> listener.onVideoAdPlayStart(id), () -> listener.onVideoAdPlayEnd(id),
                complete -> listener.onVideoAdClosed(new WindRewardInfo(complete), id));
    }
}
