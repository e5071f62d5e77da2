/*
 * Stand-in for the Mintegral ad SDK (com.mintegral.msdk; not served by Maven Central).
 * MTGRewardVideoHandler: one rewarded video unit. A load answers on the main looper (no context or
 * an empty unit id fails) and makes the unit ready; a show takes the ready ad, covers the activity
 * with a plain placeholder for one second (a tap on it is the ad's click), then the video ends,
 * its end card shows, and it closes with the reward named by the show.
 */
package com.mintegral.msdk.out;

import android.content.Context;

import com.mintegral.msdk.MTGVideoUnit;

public class MTGRewardVideoHandler {
    private final MTGVideoUnit mUnit;
    private final String mPlacementId;
    private final String mUnitId;
    private RewardVideoListener mListener;

    public MTGRewardVideoHandler(Context context, String placementId, String unitId) {
        mUnit = new MTGVideoUnit(context, unitId);
        mPlacementId = placementId;
        mUnitId = unitId;
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        mListener = listener;
    }

    public boolean isReady() {
        return mUnit.isReady();
    }

    public void load() {
        mUnit.load(msg -> mListener.onVideoLoadFail(msg), () -> {
            mListener.onLoadSuccess(mPlacementId, mUnitId);
            mListener.onVideoLoadSuccess(mPlacementId, mUnitId);
        });
    }

    public void show(String rewardId) {
        final RewardVideoListener listener = mListener;
        mUnit.show(listener::onShowFail, () -> listener.onVideoAdClicked(mPlacementId, mUnitId), listener::onAdShow, () -> {
            listener.onVideoComplete(mPlacementId, mUnitId);
            listener.onEndcardShow(mPlacementId, mUnitId);
        }, () -> listener.onAdClose(true, rewardId, 1f));
    }
}
