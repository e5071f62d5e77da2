/*
 * Adapts the Kuaishou ad SDK's reward and full-screen video ads to the DABaseDelegate interface.
 * preload and play send types 5 and 8 (reward) and 6 and 9 (full-screen, with 8 and 9 in
 * landscape) to one data object per position, kept in mMapLoadedVideo. Each object runs an SDK
 * load guarded by a handler timeout and reports to playCB or preloadCB, with playCB taking
 * priority. A successful preload parks the object in the map; play removes it and then shows it,
 * waits for its load, or starts a new one. When the ad is dismissed, the SDK listener methods turn
 * flags set during playback into a state code plus reflectively read app info.
 */
package com.sf.flat.da;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.kwad.sdk.api.SdkConfig;
import com.sf.flat.MainActivity;
import com.sf.flat.da.callback.IDaCallback;
import com.sf.flat.support.utils.LogHelper;
import com.sf.flat.support.utils.ReflectUtils;
import com.sf.flat.support.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DAKuaiShouDelegate extends DABaseDelegate {

    private static void log(String msg) {
        LogHelper.log("[da] ks " + msg);
    }

    private MainActivity mActivity;
    private boolean inited = false;
    /**
     * Keyed by the position id parsed to a long, so it holds at most one object per position and a
     * later put replaces the earlier one. _preloadVideo and a preload-only load success fill it;
     * _playVideo removes the entry it uses.
     */
    private Map<Long, KSBaseADData> mMapLoadedVideo = new HashMap<>(); //预缓存的视频广告

    @Override
    public void init(Context context, int preloadTimeoutSec, int preloadExpireSec) {
        super.init(context, preloadTimeoutSec, preloadExpireSec);
        // The SDK is set up with the application context rather than the passed context, with
        // appId and app name looked up by key through Utils.getString, notifications on and debug
        // off.
        KsAdSDK.init(context.getApplicationContext(), new SdkConfig.Builder()
                .appId(Utils.getString(context.getApplicationContext(), "kuaishouAppId"))
                .appName(Utils.getString(context.getApplicationContext(), "app_name"))
                .showNotification(true)
                .debug(false)
                .build());
        // Set only after KsAdSDK.init returns, so if that call throws, hasInited keeps reporting
        // false.
        inited = true;
    }

    @Override
    public boolean hasInited() {
        return inited;
    }

    @Override
    public void bindActivity(MainActivity activity, ViewGroup container) {
        // The container is ignored. The activity is kept only as the host passed to
        // showRewardVideoAd and showFullScreenVideoAd, so a play before this call hands the SDK a
        // null activity.
        mActivity = activity;
    }

    @Override
    public void closeDraw() {
    }

    @Override
    public void closePlay() {
    }

    /**
     * Adds the position id, ad type and last playback error to the load and play flags of
     * DABaseData. Being static, it cannot reach the delegate's map or activity; the two inner
     * subclasses can.
     */
    static private class KSBaseADData extends DABaseData {
        Long posId;
        int daType;

        KSBaseADData(int daType) {
            this.daType = daType;
        }

        String errMsg = "";

        /**
         * Returns null when the ad object is null, the SDK version string does not have exactly
         * four dot-separated parts, or any reflective read throws. Otherwise it returns a
         * JSONObject that stays empty unless the ad type is 5, 6, 8 or 9 and the version equals
         * the single value checked here.
         */
        JSONObject getAppInfo(Object mKsAdObj) {
            if (mKsAdObj != null) {
                String[] versionParts = KsAdSDK.getSDKVersion().split("\\.");
                if (versionParts.length != 4)
                    return null;
                int version = Integer.parseInt(versionParts[0]) * 1000000 + Integer.parseInt(versionParts[1]) * 10000 + Integer.parseInt(versionParts[2]) * 100 + Integer.parseInt(versionParts[3]);
                JSONObject jsonResult = new JSONObject();
                Object mAdModel = null;
                // Fields are read by their string names, so the reflective path is gated on one
                // exact SDK version and one set of ad types. Any other combination leaves mAdModel
                // null and yields an empty result.
                if ((daType == 5 || daType == 6 || daType == 8 || daType == 9)
                        && version == 3030501)
                    mAdModel = ReflectUtils.getObjectField(mKsAdObj, "b");

                if (mAdModel != null) {
                    try {
                        if (version == 3030501) {
                            Object mAdBaseInfo = ReflectUtils.getObjectField(mAdModel, "adBaseInfo");
                            if (mAdBaseInfo != null) {
                                Object mConversionInfo = ReflectUtils.getObjectField(mAdModel, "adConversionInfo");
                                if (mConversionInfo != null) {
                                    jsonResult.put("l", 0);
                                    String packName = (String) ReflectUtils.getObjectField(mAdBaseInfo, "appPackageName");
                                    Long packSize = (Long) ReflectUtils.getObjectField(mAdBaseInfo, "packageSize");
                                    // A positive package size fills a download-style record (url,
                                    // description, package name, size). Otherwise the h5 url and
                                    // description are used, "f" is 0 and no package name "c" is
                                    // written.
                                    if (packSize > 0) {
                                        String des = "ks[" + ReflectUtils.getObjectField(mAdBaseInfo, "adOperationType")
                                                + "]" + ReflectUtils.getObjectField(mAdBaseInfo, "corporationName") + "-" + ReflectUtils.getObjectField(mAdBaseInfo, "appName");
                                        jsonResult.put("a", ReflectUtils.getObjectField(mConversionInfo, "appDownloadUrl"));
                                        jsonResult.put("b", des);
                                        jsonResult.put("c", packName);
                                        jsonResult.put("f", packSize);
                                    } else {
                                        String des = "ks[" + ReflectUtils.getObjectField(mAdBaseInfo, "adOperationType")
                                                + "](" + ReflectUtils.getObjectField(mConversionInfo, "h5Type") + ")"
                                                + ReflectUtils.getObjectField(mAdBaseInfo, "corporationName") + "-" + ReflectUtils.getObjectField(mAdBaseInfo, "productName");
                                        jsonResult.put("a", ReflectUtils.getObjectField(mConversionInfo, "h5Url"));
                                        jsonResult.put("b", des);

                                        jsonResult.put("f", 0);
                                    }
                                }
                            }
                        }
                        // Logged only on the reflective path, i.e. when mAdModel was found.
                        log("meta:" + jsonResult.toString());
                    } catch (Throwable err) {
                        return null;
                    }
                }
                return jsonResult;
            }
            return null;
        }
    }

    /**
     * Inner, non-static class so it can use mActivity, the shared map and preloadTimeoutSec. The
     * same object serves as the SDK interaction listener once play attaches it.
     */
    private class KSRewardAD extends KSBaseADData implements KsRewardVideoAd.RewardAdInteractionListener {
        private KsRewardVideoAd ksAdObj;

        KSRewardAD(int daType) {
            super(daType);
        }

        /**
         * Resets the flags before each load and stamps loadTs, which the load event later uses to
         * time the request.
         */
        void preload() {
            bLoading = true;
            bReady = false;
            loadTs = System.currentTimeMillis();
            KsScene scene = new KsScene.Builder(posId).build();
            KsAdSDK.getLoadManager().loadRewardVideoAd(scene, new KsLoadManager.RewardVideoAdListener() {
                @Override
                public void onError(final int code, final String msg) {
                    log(posId + " reward load err:" + code + msg);
                    bLoading = bReady = false;
                    // Only one caller is told of the failure: a waiting player first, otherwise
                    // the preload caller. The failed object stays in the map with both flags
                    // false, so the next preload builds a new one.
                    if (playCB != null) {
                        playCB.onLoadFail(msg);
                        playCB = null;
                    } else if (preloadCB != null) {
                        preloadCB.onLoadFail(msg);
                        preloadCB = null;
                    }
                }

                @Override
                public void onRewardVideoAdLoad(@Nullable List<KsRewardVideoAd> list) {
                    log(posId + " reward load");
                    DAManager.onLoadEvent("ks_rewardLoad", loadTs);
                    bLoading = false;
                    if (list != null && list.size() > 0) {
                        bReady = true;
                        // Only the first returned ad is kept; any others are dropped.
                        ksAdObj = list.get(0);
                        if (playCB != null) { //直接播放
                            play();
                        } else if (preloadCB != null) {
                            preloadCB.onLoadSuccess();
                            preloadCB = null;
                            mMapLoadedVideo.put(posId, KSRewardAD.this);
                        }
                    } else {
                        // An empty or null list goes through onError so flags and callbacks are
                        // cleared in one place, although the load event has already been logged.
                        onError(-1, "adList null");
                    }
                }
            });
            // Fires after preloadTimeoutSec seconds, e.g. 10 -> 10000 ms. It acts only while
            // bLoading is still set, so a load that already finished or failed is left alone, and
            // a new load drops the earlier timer. The SDK listener stays attached, and a late
            // success can still set bReady.
            DAManager.getInstance().getHandler().removeCallbacksAndMessages(this);
            DAManager.getInstance().getHandler().postAtTime(() -> {
                if (bLoading) {
                    bLoading = bReady = false;
                    if (playCB != null) {
                        log("reward timeout playing:" + posId);
                        // A timeout while a player waits closes the play with state 5 instead of
                        // onLoadFail, and clears both callbacks so a late SDK result reaches
                        // neither.
                        playCB.onClose(5, "", null);
                        playCB = preloadCB = null;
                    } else if (preloadCB != null) {
                        log("reward timeout preload:" + posId);
                        preloadCB.onLoadFail("timeout");
                        preloadCB = null;
                    }
                }
            }, this, SystemClock.uptimeMillis() + DAKuaiShouDelegate.this.preloadTimeoutSec * 1000);
        }

        /**
         * Does nothing without playCB. A missing or no-longer-enabled ad closes the play with
         * state 8 and clears the callback. A null config is passed for portrait types.
         */
        void play() {
            if (playCB != null) {
                if (ksAdObj != null && ksAdObj.isAdEnable()) {
                    // The listener is attached just before showing, so the dismiss, click and
                    // progress callbacks below reach this object's playCB.
                    ksAdObj.setRewardAdInteractionListener(this);
                    KsVideoPlayConfig config = null;
                    if (bLandscape)
                        config = new KsVideoPlayConfig.Builder().showLandscape(true).build();
                    ksAdObj.showRewardVideoAd(DAKuaiShouDelegate.this.mActivity, config);
                } else {
                    playCB.onClose(8, "err state", null);
                    playCB = null;
                }
            }
        }

        @Override
        public void onAdClicked() {
            log(posId + " reward click");
            // Reports the click with the pid set by _playVideo.
            DAManager.getInstance().onEvent(pid, 1, null);
            if (playCB != null) {
                playCB.onClick();
            }
        }

        @Override
        public void onPageDismiss() {
            log(posId + " reward close");
            if (playCB != null) { //确保回调在前，cb置空在后
                // Completion outranks a mere start: ended or reward-verified gives 2, started but
                // closed early gives 7, and closed before any playback start gives 4.
                int state = 4;
                if (bComplete) {
                    state = 2;
                } else if (bShow) {
                    state = 7;
                }
                // getAppInfo may return null or an empty object; either is forwarded unchanged.
                playCB.onClose(state, errMsg, getAppInfo(ksAdObj));
                playCB = null;
            }
        }

        @Override
        public void onVideoPlayError(int errCode, int extra) {
            log(posId + " reward err" + errCode + " extra:" + extra);
            // Kept as "code.extra", e.g. errCode 3 with extra 7 gives "3.7". A later error
            // overwrites an earlier one, and the value only reaches the caller through onClose
            // when the page is dismissed.
            errMsg = errCode + "." + extra;
        }

        @Override
        public void onVideoPlayEnd() {
            log(posId + " reward end");
            bComplete = true;
        }

        @Override
        public void onVideoPlayStart() {
            log(posId + " reward start");
            bShow = true;
            if (playCB != null) {
                playCB.onStartPlay();
            }
        }

        @Override
        public void onRewardVerify() {
            // Both reward verification and play end set bComplete, so either one alone makes a
            // dismissal report state 2.
            bComplete = true;
            log(posId + " reward succ");
        }
    }

    /**
     * Full-screen counterpart of KSRewardAD with the same load, timeout and play flow, plus a skip
     * flag.
     */
    private class KSFullVideoAD extends KSBaseADData implements KsFullScreenVideoAd.FullScreenVideoAdInteractionListener {
        KsFullScreenVideoAd ksAdObj;

        KSFullVideoAD(int daType) {
            super(daType);
        }

        @Override
        public void onAdClicked() {
            log(posId + " full click");
            DAManager.getInstance().onEvent(pid, 1, null);
            if (playCB != null) {
                playCB.onClick();
            }
        }

        @Override
        public void onPageDismiss() {
            log(posId + " full close");
            if (playCB != null) {
                int state = 4;
                // A skip outranks completion: a video skipped and then reported as ended still
                // closes with state 3, not 2.
                if (bCancel) {
                    state = 3;
                } else if (bComplete) {
                    state = 2;
                } else if (bShow) {
                    state = 7;
                } else {
                    state = 4;
                }

                playCB.onClose(state, errMsg, getAppInfo(ksAdObj));
                playCB = null;
            }
        }

        @Override
        public void onVideoPlayError(int errCode, int extra) {
            log(posId + " full err" + errCode + " extra:" + extra);
            errMsg = errCode + "." + extra;
        }

        @Override
        public void onVideoPlayEnd() {
            log(posId + " full end");
            bComplete = true;
        }

        @Override
        public void onVideoPlayStart() {
            log(posId + " full start");
            bShow = true;
            if (playCB != null) {
                playCB.onStartPlay();
            }
        }

        @Override
        public void onSkippedVideo() {
            bCancel = true;
            log(posId + " full cancel");
        }

        void preload() {
            bLoading = true;
            bReady = false;
            loadTs = System.currentTimeMillis();
            KsScene scene = new KsScene.Builder(posId).build();
            KsAdSDK.getLoadManager().loadFullScreenVideoAd(scene, new KsLoadManager.FullScreenVideoAdListener() {
                @Override
                public void onError(int code, String msg) {
                    log(posId + " full load err:" + code + msg);
                    bLoading = bReady = false;
                    if (playCB != null) { //第一优先级播放
                        playCB.onLoadFail(msg);
                        playCB = null;
                    } else if (preloadCB != null) {
                        preloadCB.onLoadFail(msg);
                        preloadCB = null;
                    }
                }

                @Override
                public void onFullScreenVideoAdLoad(@Nullable List<KsFullScreenVideoAd> list) {
                    log(posId + " full load");
                    DAManager.onLoadEvent("ks_fullLoad", loadTs);
                    bLoading = false;
                    if (list != null && list.size() > 0) {
                        bReady = true;
                        ksAdObj = list.get(0);
                        if (playCB != null) { //直接播放
                            play();
                        } else if (preloadCB != null) {
                            preloadCB.onLoadSuccess();
                            preloadCB = null;
                            mMapLoadedVideo.put(posId, KSFullVideoAD.this);
                        }
                    } else {
                        onError(-1, "adList null");
                    }
                }
            });
            // Same timer scheme as the reward load; this object is the token, so only its own
            // earlier timer is dropped.
            DAManager.getInstance().getHandler().removeCallbacksAndMessages(this);
            DAManager.getInstance().getHandler().postAtTime(() -> {
                if (bLoading) {
                    bLoading = bReady = false;
                    if (playCB != null) {
                        log(posId + " timeout playing:" + posId);
                        playCB.onClose(5, "", null);
                        playCB = preloadCB = null;
                    } else if (preloadCB != null) {
                        log(posId + " timeout preload:" + posId);
                        preloadCB.onLoadFail("timeout");
                        preloadCB = null;
                    }
                }
            }, this, SystemClock.uptimeMillis() + DAKuaiShouDelegate.this.preloadTimeoutSec * 1000);
        }

        void play() {
            if (playCB != null) {
                if (ksAdObj != null && ksAdObj.isAdEnable()) {
                    ksAdObj.setFullScreenVideoAdInteractionListener(this);
                    KsVideoPlayConfig config = null;
                    if (bLandscape)
                        config = new KsVideoPlayConfig.Builder().showLandscape(true).build();
                    ksAdObj.showFullScreenVideoAd(DAKuaiShouDelegate.this.mActivity, config);
                } else {
                    playCB.onClose(8, "err state", null);
                    playCB = null;
                }
            }
        }
    }

    /**
     * Always false for every type and position. Cache hits are handled inside _preloadVideo
     * through the map instead.
     */
    @Override
    public boolean isPreloaded(int adType, String posId) {
        return false;
    }

    private void _preloadVideo(int daType, String posId, IDaCallback cb) {
        KSBaseADData data = mMapLoadedVideo.get(Long.parseLong(posId));
        // A cached, unexpired entry is reused. If ready, it reports success without a new load. If
        // still loading, the new caller replaces preloadCB, and the earlier preload caller is then
        // never notified.
        if (data != null && !data.isExpired(preloadExpireSec)) { //缓存好了
            if (data.bReady) {
                cb.onLoadSuccess();
                return;
            }
            if (data.bLoading) {
                data.preloadCB = cb;
                log("hit reload, skip");
                return;
            }
        }

        // Reached when there is no entry, it has expired, or it is idle after a failure; a fresh
        // object replaces it. Landscape is set only for types 8 and 9.
        switch (daType) {
            case 8:
            case 5:
                data = new KSRewardAD(daType);
                data.bLandscape = daType == 8;
                break;
            case 9:
            case 6:
                data = new KSFullVideoAD(daType);
                data.bLandscape = daType == 9;
                break;
        }
        data.posId = Long.parseLong(posId);
        data.preloadCB = cb;
        data.preload();
        // Stored right after the load starts, so a second preload for the same position during
        // loading takes the bLoading branch instead of starting another request.
        mMapLoadedVideo.put(data.posId, data);
    }

    @Override
    public void preload(int adType, final String posId, IDaCallback cb, String jsRequestInfo) {
        // Only the four video types are served; anything else fails at once with "not support".
        switch (adType) {
            default:
                cb.onLoadFail("not support");
                break;
            case 8:
            case 5:
            case 9:
            case 6:
                _preloadVideo(adType, posId, cb);
                break;
        }
    }

    private void _playVideo(int daType, String posId, IDaCallback cb, int pid) {
        // Removing takes the object out of the cache for this play. A later preload of the same
        // position starts from a new object unless this one finishes as a preload-only load.
        KSBaseADData data = mMapLoadedVideo.remove(Long.parseLong(posId));
        if (data == null) { //没有缓存
            switch (daType) {
                case 8:
                case 5:
                    data = new KSRewardAD(daType);
                    break;
                case 9:
                case 6:
                    data = new KSFullVideoAD(daType);
                    break;
            }
        }
        data.posId = Long.parseLong(posId);
        // Clearing preloadCB means a preload caller waiting on this object gets no result; from
        // here on, the load's outcome goes to the player.
        data.playCB = cb;
        data.preloadCB = null;
        data.pid = pid;
        // Recomputed because an object built just above has not had its orientation set, unlike
        // one made by _preloadVideo.
        data.bLandscape = daType == 9 || daType == 8;
        if (data.bReady) {
            data.play();
        } else if (data.bLoading) { //等待上次加载
            log("hit reload, do nothing");
        } else { //未加载或过期
            data.preload();
        }
    }

    @Override
    public void play(int adType, final String posId, IDaCallback cb, String jsRequestInfo, int pid) {
        switch (adType) {
            default:
                // Unsupported types close the play with state 8 rather than calling onLoadFail,
                // matching the error path in play().
                cb.onClose(8, "not support", null);
                break;
            case 8:
            case 5:
            case 9:
            case 6:
                _playVideo(adType, posId, cb, pid);
                break;
        }
    }
}
