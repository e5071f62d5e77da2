/*
 * Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk; not served by Maven Central).
 * TTSplashAd: a full-screen splash. Its view is a plain block of one colour with a skip mark in
 * its top corner. Attached to a window it reports the ad shown and, SHOW_MS later, that its time
 * is over; a tap reports a click (and starts the offered app's download), the skip mark a skip.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class TTSplashAd {
    static final long SHOW_MS = 3000;
    private static final int COLOR = Color.rgb(33, 150, 243);

    private final FrameLayout mView;
    private AdInteractionListener mListener;
    private TTAppDownloadListener mDownloadListener;
    private final Runnable mTimeOver = () -> {
        if (mListener != null) {
            mListener.onAdTimeOver();
        }
    };

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    TTSplashAd(Context context, AdSlot slot) {
        float density = context.getResources().getDisplayMetrics().density;
        mView = new FrameLayout(context);
        mView.setBackgroundColor(COLOR);
        mView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onAdClicked(v, TTNativeExpressAd.INTERACTION_TYPE_DOWNLOAD);
            }
            TTAdNative.startDownload(mDownloadListener, slot);
        });
        mView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (mListener != null) {
                    mListener.onAdShow(v, TTNativeExpressAd.INTERACTION_TYPE_DOWNLOAD);
                }
                v.postDelayed(mTimeOver, SHOW_MS);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.removeCallbacks(mTimeOver);
            }
        });
        View skip = new View(context);
        skip.setBackgroundColor(Color.WHITE);
        mView.addView(skip, new FrameLayout.LayoutParams((int) (48 * density), (int) (24 * density),
                Gravity.TOP | Gravity.END));
        skip.setOnClickListener(v -> {
            mView.removeCallbacks(mTimeOver);
            if (mListener != null) {
                mListener.onAdSkip();
            }
        });
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        mListener = listener;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        mDownloadListener = listener;
    }

    public View getSplashView() {
        return mView;
    }
}
