/*
 * Stand-in for the Sigmob ad SDK (com.sigmob.windad; not served by Maven Central).
 * WindSplashAD: created, the splash is fetched and shown at once on the main looper: a plain
 * placeholder in the given container, or over the whole activity when there is none, for one
 * second (a tap on it is the ad's click); then it closes and, unless the request disabled that,
 * hides itself. An empty placement id or no activity fails to present.
 */
package com.sigmob.windad.Splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.sigmob.windad.WindAdError;

public class WindSplashAD {
    private static final long SHOW_MS = 1000;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public WindSplashAD(Activity activity, ViewGroup container, WindSplashAdRequest request, WindSplashADListener listener) {
        mHandler.post(() -> {
            if (activity == null || TextUtils.isEmpty(request.placementId)) {
                listener.onSplashAdFailToPresent(new WindAdError(600100, "splash not presented"), request.placementId);
                return;
            }
            final View view = new View(activity);
            view.setBackgroundColor(Color.DKGRAY);
            view.setOnClickListener(v -> listener.onSplashAdClicked());
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (container != null) {
                container.addView(view, lp);
            } else {
                activity.addContentView(view, lp);
            }
            listener.onSplashAdSuccessPresentScreen();
            mHandler.postDelayed(() -> {
                if (!request.disableAutoHideAd) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                listener.onSplashClosed();
            }, SHOW_MS);
        });
    }
}
