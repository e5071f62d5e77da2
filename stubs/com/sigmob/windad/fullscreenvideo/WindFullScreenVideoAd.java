/*
 * Stand-in for the Sigmob ad SDK (com.sigmob.windad; not served by Maven Central).
 * WindFullScreenVideoAd: the shared full-screen video. A load answers on the main looper (an empty
 * placement id fails) and makes that placement ready; a show takes the ready ad, covers the
 * activity with a plain placeholder for one second (a tap on it is the ad's click), then the video
 * ends and closes.
 */
package com.sigmob.windad.fullscreenvideo;

import android.app.Activity;

import com.sigmob.windad.WindVideoPlayer;

public class WindFullScreenVideoAd {
    private static final WindFullScreenVideoAd sInstance = new WindFullScreenVideoAd();
    private final WindVideoPlayer mPlayer = new WindVideoPlayer();
    private WindFullScreenVideoAdListener mListener;

    private WindFullScreenVideoAd() {
    }

    public static WindFullScreenVideoAd sharedInstance() {
        return sInstance;
    }

    public void setWindFullScreenVideoAdListener(WindFullScreenVideoAdListener listener) {
        mListener = listener;
    }

    public boolean isReady(String placementId) {
        return mPlayer.isReady(placementId);
    }

    public void loadAd(WindFullScreenAdRequest request) {
        final String id = request.placementId;
        mPlayer.load(id, error -> mListener.onFullScreenVideoAdLoadError(error, id), () -> {
            mListener.onFullScreenVideoAdPreLoadSuccess(id);
            mListener.onFullScreenVideoAdLoadSuccess(id);
        });
    }

    public void show(Activity activity, WindFullScreenAdRequest request) {
        final String id = request.placementId;
        final WindFullScreenVideoAdListener listener = mListener;
        mPlayer.show(activity, id, error -> listener.onFullScreenVideoAdPlayError(error, id), () -> listener.onFullScreenVideoAdClicked(id),
                () -> listener.onFullScreenVideoAdPlayStart(id), () -> listener.onFullScreenVideoAdPlayEnd(id),
                complete -> listener.onFullScreenVideoAdClosed(id));
    }
}
