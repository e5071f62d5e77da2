/*
 * Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api; not served by Maven Central).
 * KsLoadManager: a load answers on the main looper with one ad, or fails while KsAdSDK has no app
 * id or the scene no position id (not above 0). Nothing is fetched from anywhere.
 */
package com.kwad.sdk.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

public class KsLoadManager {
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    KsLoadManager() {
    }

    public interface RewardVideoAdListener {
        void onError(int code, String msg);

        void onRewardVideoAdLoad(List<KsRewardVideoAd> list);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String msg);

        void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> list);
    }

    private static String check(KsScene scene) {
        if (KsAdSDK.sConfig == null || TextUtils.isEmpty(KsAdSDK.sConfig.appId)) {
            return "sdk not init";
        }
        return scene.posId > 0 ? null : "invalid posId " + scene.posId;
    }

    public void loadRewardVideoAd(KsScene scene, RewardVideoAdListener listener) {
        mHandler.post(() -> {
            String err = check(scene);
            if (err != null) {
                listener.onError(40001, err);
            } else {
                listener.onRewardVideoAdLoad(Collections.singletonList(new KsRewardVideoAd()));
            }
        });
    }

    public void loadFullScreenVideoAd(KsScene scene, FullScreenVideoAdListener listener) {
        mHandler.post(() -> {
            String err = check(scene);
            if (err != null) {
                listener.onError(40001, err);
            } else {
                listener.onFullScreenVideoAdLoad(Collections.singletonList(new KsFullScreenVideoAd()));
            }
        });
    }
}
