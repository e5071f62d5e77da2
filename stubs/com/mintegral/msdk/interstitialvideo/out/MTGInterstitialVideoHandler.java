/*
 * Stand-in for the Mintegral ad SDK (com.mintegral.msdk; not served by Maven Central).
 * MTGInterstitialVideoHandler: one interstitial video unit. A load answers on the main looper (no
 * context or an empty unit id fails) and makes the unit ready; a show takes the ready ad, covers
 * the activity with a plain placeholder for one second (a tap on it is the ad's click), then the
 * video ends, its end card shows, and it closes as fully viewed. No interstitial reward is set up,
 * so none is reported.
 */
package com.mintegral.msdk.interstitialvideo.out;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

public class MTGInterstitialVideoHandler {
    private static final long PLAY_MS = 1000;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Context mContext;
    private final String mPlacementId;
    private final String mUnitId;
    private InterstitialVideoListener mListener;
    private boolean mReady;

    public MTGInterstitialVideoHandler(Context context, String placementId, String unitId) {
        mContext = context;
        mPlacementId = placementId;
        mUnitId = unitId;
    }

    public void setInterstitialVideoListener(InterstitialVideoListener listener) {
        mListener = listener;
    }

    public boolean isReady() {
        return mReady;
    }

    public void load() {
        mHandler.post(() -> {
            if (mContext == null || TextUtils.isEmpty(mUnitId)) {
                mListener.onVideoLoadFail("invalid unitId or context");
                return;
            }
            mReady = true;
            mListener.onLoadSuccess(mPlacementId, mUnitId);
            mListener.onVideoLoadSuccess(mPlacementId, mUnitId);
        });
    }

    public void show() {
        final InterstitialVideoListener listener = mListener;
        if (!mReady || !(mContext instanceof Activity)) {
            mHandler.post(() -> listener.onShowFail("not ready"));
            return;
        }
        mReady = false;
        final View view = new View(mContext);
        view.setBackgroundColor(Color.DKGRAY);
        view.setOnClickListener(v -> listener.onVideoAdClicked(mPlacementId, mUnitId));
        ((Activity) mContext).addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mHandler.post(listener::onAdShow);
        mHandler.postDelayed(() -> {
            listener.onVideoComplete(mPlacementId, mUnitId);
            listener.onEndcardShow(mPlacementId, mUnitId);
            ((ViewGroup) view.getParent()).removeView(view);
            listener.onAdClose(true);
        }, PLAY_MS);
    }
}
