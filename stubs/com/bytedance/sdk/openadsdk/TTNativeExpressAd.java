/*
 * Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk; not served by Maven Central).
 * TTNativeExpressAd: a banner, interstitial or free-placed express ad. Its view is a plain block of
 * one colour at the slot's express size (dp) with a close mark in its top corner. The view reports
 * the ad shown when it is attached to a window, clicked when tapped (which also starts the offered
 * app's download), and the close mark tells the dislike callback and dismisses an interstitial.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class TTNativeExpressAd {
    /** Interaction type of an ad whose click downloads an app; every stand-in ad is one. */
    static final int INTERACTION_TYPE_DOWNLOAD = 4;
    private static final int COLOR = Color.rgb(255, 152, 0);
    private static final int CLOSE_MARK_DP = 20;

    private final Context mContext;
    private final AdSlot mSlot;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private FrameLayout mView;
    private Dialog mDialog;
    private AdInteractionListener mListener;
    private TTAdDislike.DislikeInteractionCallback mDislike;
    private TTAppDownloadListener mDownloadListener;

    TTNativeExpressAd(Context context, AdSlot slot) {
        mContext = context;
        mSlot = slot;
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public interface AdInteractionListener extends ExpressAdInteractionListener {
        void onAdDismiss();
    }

    public interface ExpressVideoAdListener {
        void onVideoLoad();

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay();

        void onVideoAdPaused();

        void onVideoAdContinuePlay();

        void onProgressUpdate(long current, long duration);

        void onVideoAdComplete();

        void onClickRetry();
    }

    public void setExpressInteractionListener(AdInteractionListener listener) {
        mListener = listener;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        mDislike = callback;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        mDownloadListener = listener;
    }

    /** The stand-in has one creative only, so a banner has nothing to rotate to. */
    public void setSlideIntervalTime(int intervalMs) {
    }

    public int getInteractionType() {
        return INTERACTION_TYPE_DOWNLOAD;
    }

    /** Draws the view and reports it rendered, at the slot's size in dp, on the main looper. */
    public void render() {
        mHandler.post(() -> {
            View view = getExpressAdView();
            if (mListener != null) {
                mListener.onRenderSuccess(view, mSlot.expressWidth, height());
            }
        });
    }

    public View getExpressAdView() {
        if (mView == null) {
            float density = mContext.getResources().getDisplayMetrics().density;
            mView = new FrameLayout(mContext);
            mView.setBackgroundColor(COLOR);
            mView.setMinimumWidth((int) (mSlot.expressWidth * density));
            mView.setMinimumHeight((int) (height() * density));
            mView.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onAdClicked(v, INTERACTION_TYPE_DOWNLOAD);
                }
                TTAdNative.startDownload(mDownloadListener, mSlot);
            });
            mView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (mListener != null) {
                        mListener.onAdShow(v, INTERACTION_TYPE_DOWNLOAD);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
            View close = new View(mContext);
            close.setBackgroundColor(Color.WHITE);
            int size = (int) (CLOSE_MARK_DP * density);
            mView.addView(close, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END));
            close.setOnClickListener(v -> {
                if (mDislike != null) {
                    mDislike.onSelected(0, "close");
                }
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            });
        }
        return mView;
    }

    /** Shows the ad in a window of its own over the activity; closing it reports the dismiss. */
    public void showInteractionExpressAd(Activity activity) {
        View view = getExpressAdView();
        mDialog = new Dialog(activity);
        mDialog.setContentView(view);
        mDialog.setOnDismissListener(d -> {
            mDialog = null;
            if (mListener != null) {
                mListener.onAdDismiss();
            }
        });
        mDialog.show();
    }

    /** Releases the ad: an open window closes and no callback is told anything after this. */
    public void destroy() {
        mListener = null;
        mDislike = null;
        mDownloadListener = null;
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    private int height() {
        return mSlot.expressHeight > 0 ? mSlot.expressHeight : mSlot.expressWidth;
    }
}
