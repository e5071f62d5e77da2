/*
 * Stand-in for the HY (hyadxopensdk) ad SDK (com.hytt.hyadxopensdk; not served by Maven Central).
 * HyAdXOpenMotivateVideoAd: a rewarded ("motivate") video. A load answers on the main looper (no
 * activity or an empty code id fails) by filling with its view, a plain placeholder, and its
 * video downloaded; a show puts the placeholder over the activity for one second (a tap on it is
 * the ad's click), then the video ends and the ad closes. An ad shows once.
 */
package com.hytt.hyadxopensdk.hyadxopenad;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.hytt.hyadxopensdk.interfoot.HyAdXOpenListener;

public class HyAdXOpenMotivateVideoAd {
    private static final long PLAY_MS = 1000;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Activity mActivity;
    private final String mCodeId;
    private final HyAdXOpenListener mListener;
    private View mView;

    public HyAdXOpenMotivateVideoAd(Activity activity, String codeId, HyAdXOpenListener listener) {
        mActivity = activity;
        mCodeId = codeId;
        mListener = listener;
    }

    public void load() {
        mHandler.post(() -> {
            if (mActivity == null || TextUtils.isEmpty(mCodeId)) {
                mListener.onAdFailed(-1, "no activity or code id");
                return;
            }
            mView = new View(mActivity);
            mView.setBackgroundColor(Color.DKGRAY);
            mView.setOnClickListener(v -> mListener.onAdClick(0, mCodeId));
            mListener.onAdFill(0, mCodeId, mView);
            mListener.onVideoDownloadSuccess(0, mCodeId);
        });
    }

    public void show() {
        final View view = mView;
        mView = null;
        if (view == null) {
            mHandler.post(() -> mListener.onAdFailed(-2, "not loaded"));
            return;
        }
        mActivity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mHandler.post(() -> {
            mListener.onAdShow(0, mCodeId);
            mListener.onVideoPlayStart(0, mCodeId);
        });
        mHandler.postDelayed(() -> {
            mListener.onVideoPlayEnd(0, mCodeId);
            ((ViewGroup) view.getParent()).removeView(view);
            mListener.onAdClose(0, mCodeId);
        }, PLAY_MS);
    }
}
