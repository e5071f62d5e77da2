/*
 * Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk; not served by Maven Central).
 * TTAdNative: loads ads. Nothing leaves the machine: each load answers later on the main looper
 * with ads made here, or fails with ERROR_BAD_REQUEST when the SDK has no app id or the slot no
 * code id, as an ad network refuses such a request.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class TTAdNative {
    static final int ERROR_BAD_REQUEST = 40000;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    TTAdNative(Context context) {
        mContext = context;
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface NativeAdListener {
        void onError(int code, String message);

        void onNativeAdLoad(List<TTNativeAd> ads);
    }

    /** Why the request cannot be served, or null when it can. */
    private static String refusal(AdSlot slot) {
        if (TextUtils.isEmpty(TTAdSdk.getAppId())) {
            return "app id is empty";
        }
        if (TextUtils.isEmpty(slot.codeId)) {
            return "code id is empty";
        }
        return null;
    }

    public void loadSplashAd(AdSlot slot, SplashAdListener listener) {
        mHandler.post(() -> {
            String err = refusal(slot);
            if (err != null) {
                listener.onError(ERROR_BAD_REQUEST, err);
            } else {
                listener.onSplashAdLoad(new TTSplashAd(mContext, slot));
            }
        });
    }

    /** The stand-in's video is made here, so it counts as cached as soon as it is loaded. */
    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        mHandler.post(() -> {
            String err = refusal(slot);
            if (err != null) {
                listener.onError(ERROR_BAD_REQUEST, err);
            } else {
                listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd());
                listener.onFullScreenVideoCached();
            }
        });
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        mHandler.post(() -> {
            String err = refusal(slot);
            if (err != null) {
                listener.onError(ERROR_BAD_REQUEST, err);
            } else {
                listener.onRewardVideoAdLoad(new TTRewardVideoAd());
                listener.onRewardVideoCached();
            }
        });
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener);
    }

    public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener);
    }

    public void loadInteractionExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener);
    }

    /** Answers with the slot's ad count of express ads. */
    private void loadExpress(AdSlot slot, NativeExpressAdListener listener) {
        mHandler.post(() -> {
            String err = refusal(slot);
            if (err != null) {
                listener.onError(ERROR_BAD_REQUEST, err);
                return;
            }
            List<TTNativeExpressAd> ads = new ArrayList<>();
            for (int i = 0; i < slot.adCount; i++) {
                ads.add(new TTNativeExpressAd(mContext, slot));
            }
            listener.onNativeExpressAdLoad(ads);
        });
    }

    /**
     * A click on a download ad starts the download of the app it offers. The stand-in's ads offer
     * no real app and fetch nothing, so only the start is reported, named after the slot.
     */
    static void startDownload(TTAppDownloadListener listener, AdSlot slot) {
        if (listener != null) {
            listener.onDownloadActive(0, 0, slot.codeId + ".apk", slot.codeId);
        }
    }
}
