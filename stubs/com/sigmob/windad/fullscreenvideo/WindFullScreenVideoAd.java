/*
 * Stand-in for the Sigmob ad SDK (com.sigmob.windad; not served by Maven Central).
 * WindFullScreenVideoAd: the shared full-screen video. A load answers on the main looper (an empty
 * placement id fails) and makes that placement ready; a show takes the ready ad, covers the
 * activity with a plain placeholder for one second (a tap on it is the ad's click), then the video
 * ends and closes.
 */
package com.sigmob.windad.fullscreenvideo;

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

public class WindFullScreenVideoAd {
    private static final long PLAY_MS = 1000;
    private static final WindFullScreenVideoAd sInstance = new WindFullScreenVideoAd();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Set<String> mReady = new HashSet<>();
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
        return mReady.contains(placementId);
    }

    public void loadAd(WindFullScreenAdRequest request) {
        final String id = request.placementId;
        mHandler.post(() -> {
            if (TextUtils.isEmpty(id)) {
                mListener.onFullScreenVideoAdLoadError(new WindAdError(600100, "placementId is empty"), id);
                return;
            }
            mReady.add(id);
            mListener.onFullScreenVideoAdPreLoadSuccess(id);
            mListener.onFullScreenVideoAdLoadSuccess(id);
        });
    }

    public void show(Activity activity, WindFullScreenAdRequest request) {
        final String id = request.placementId;
        final WindFullScreenVideoAdListener listener = mListener;
        if (activity == null || !mReady.remove(id)) {
            mHandler.post(() -> {
                listener.onFullScreenVideoAdPlayError(new WindAdError(600200, "ad not ready"), id);
                listener.onFullScreenVideoAdClosed(id);
            });
            return;
        }
        final View view = new View(activity);
        view.setBackgroundColor(Color.DKGRAY);
        view.setOnClickListener(v -> listener.onFullScreenVideoAdClicked(id));
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mHandler.post(() -> listener.onFullScreenVideoAdPlayStart(id));
        mHandler.postDelayed(() -> {
            listener.onFullScreenVideoAdPlayEnd(id);
            ((ViewGroup) view.getParent()).removeView(view);
            listener.onFullScreenVideoAdClosed(id);
        }, PLAY_MS);
    }
}
