/*
 * Loads and shows ads through the openadsdk ad SDK for one host activity, keyed by a code id and a
 * numeric ad type. preload routes each type to a loader that caches one ad object per code id, in
 * mMapLoadedBanner for type 2 and in mMapLoadedCommon for the rest. play takes the cached object
 * out of its map, or makes a new one, and attaches the caller's callback; it then shows the ad at
 * once when bReady, waits when bLoading, or starts a load whose success shows it. Banner, express
 * and splash views share mBannerContainer, which hideExpressAd detaches while closing whatever is
 * recorded as showing. init must run before any load and bindActivity before any show.
 */
package com.sf.flat.da;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.sf.flat.MainActivity;
import com.sf.flat.da.callback.IDaCallback;
import com.sf.flat.support.utils.LogHelper;
import com.sf.flat.support.utils.ReflectUtils;
import com.sf.flat.support.utils.Utils;
import com.sf.flat.support.utils.XFramework;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DACSJDelegate extends DABaseDelegate {
    /**
     * Host activity from bindActivity; it hosts the dislike dialogs and the full-screen and
     * interaction shows, and it receives mBannerContainer in initExpressAdContainer.
     */
    private MainActivity mActivity;
    /**
     * One container shared by the banner, native express and splash views, so showing one of them
     * replaces whatever another had put there.
     */
    private ViewGroup mBannerContainer;
    /**
     * Banner, express and splash objects currently on screen or waiting to show, so hideExpressAd
     * can close them; a non-null mShowingSplash also makes _playSplash refuse a second splash.
     */
    private CSJBannerAD mShowingBanner;
    private CSJExpressAD mShowingExpress;
    private CSJSplashAD mShowingSplash;
    /**
     * Created once in init; every preload path goes through it, so loads require init to have run
     * first.
     */
    private TTAdNative mTTAdNative;
    /**
     * One cached ad object per code id for every type except banners; entries are removed when
     * played or when isPreloaded finds them expired, and a newer preload overwrites the older
     * entry.
     */
    private Map<String, CSJBaseADData> mMapLoadedCommon = new HashMap<>();
    /**
     * Banners are cached apart from mMapLoadedCommon, so the same code id can hold a banner entry
     * and a non-banner entry at once.
     */
    private Map<String, CSJBannerAD> mMapLoadedBanner = new HashMap<>();

    /**
     * Keeps SDK initialisation to the first init call; later calls only repeat the base class
     * init.
     */
    private boolean inited = false;

    /**
     * Base data for every ad object here; daType picks the reflection field table in getAppInfo,
     * and bTemplate is read by the video loaders.
     */
    static class CSJBaseADData extends DABaseData {
        int daType;
        /**
         * Set from the "t" flag of the JSON param; when true, video loads also request a 500x500
         * express view size.
         */
        boolean bTemplate = false;

        CSJBaseADData(int type) {
            daType = type;
        }

        // 通过反射从SDK内部对象中读取广告的应用信息，字段名随SDK版本不同
        JSONObject getAppInfo(Object adObj) {
            // A null ad object gives null, which differs from the empty JSONObject returned for an
            // unknown SDK version.
            if (adObj == null) {
                return null;
            }
            JSONObject jsonObject = null;
            // The do/while(false) lets the version check leave early by break, reaching the return
            // with jsonObject still null.
            do {
                TTAdManager adManager = TTAdSdk.getAdManager();
                String sdkVersion = adManager.getSDKVersion();
                String[] sdkInfo = sdkVersion.split("\\.");
                // The version string must have exactly four dot-separated parts; any other shape
                // returns null.
                if (sdkInfo.length != 4) {
                    break;
                }
                int version = Integer.parseInt(sdkInfo[0]) * 1000000 + Integer.parseInt(sdkInfo[1]) * 10000 + Integer.parseInt(sdkInfo[2]) * 100 + Integer.parseInt(sdkInfo[3]);
                // Created before the field lookup, so an ad type or version absent from the tables
                // below still yields an empty object rather than null.
                jsonObject = new JSONObject();
                Object adMeta = null;
                // The internal field holding the ad's metadata depends on both the ad type and the
                // SDK version. A version missing from these lists leaves adMeta null, and the method
                // then returns an empty JSONObject rather than null.
                switch (daType) {
                    case 2:
                        switch (version) {
                            case 3010000:
                            case 3010003:
                            case 2080002:
                                adMeta = ReflectUtils.getObjectField(adObj, "d");
                                break;
                            case 3030001:
                            case 3030003:
                                adMeta = ReflectUtils.getObjectField(adObj, "c");
                                break;
                        }
                        break;
                    case 5:
                    case 6:
                    case 8:
                    case 9:
                        switch (version) {
                            case 3010000:
                            case 3010003:
                            case 2080002:
                            case 3030001:
                            case 3030003:
                                adMeta = ReflectUtils.getObjectField(adObj, "b");
                                break;
                        }
                        break;
                    case 3:
                        switch (version) {
                            case 3010000:
                            case 3010003:
                                adMeta = ReflectUtils.getObjectField(adObj, "d");
                                break;
                            case 2080002:
                            case 3030001:
                            case 3030003:
                                adMeta = ReflectUtils.getObjectField(adObj, "c");
                                break;
                        }
                        break;
                    case 4:
                        switch (version) {
                            case 2080002:
                                adMeta = ReflectUtils.getObjectField(adObj, "d");
                                break;
                            case 3010000:
                            case 3010003:
                            case 3030001:
                            case 3030003:
                                adMeta = ReflectUtils.getObjectField(adObj, "e");
                                break;
                        }
                        break;
                    case 7:
                    case 10:
                        switch (version) {
                            case 2080002:
                            case 3010000:
                            case 3010003:
                            case 3030001:
                            case 3030003:
                                adMeta = ReflectUtils.getObjectField(adObj, "c");
                                break;
                        }
                        break;
                }
                // The inner field names differ between the 3010000/3010003/2080002 group and the
                // 3030001/3030003 group, so the version chooses which names to read.
                if (adMeta != null) {
                    try {
                        switch (version) {
                            case 3010000:
                            case 3010003:
                            case 2080002: {
                                // Key "l" is the metadata string field parsed as a long; a null or
                                // non-numeric value throws and the catch below makes the whole
                                // method return null.
                                jsonObject.put("l", Long.parseLong((String) ReflectUtils.getObjectField(adMeta, "l")));
                                Object cext = ReflectUtils.getObjectField(adMeta, "m");
                                // With the extension object present its a, b, c and f fields are
                                // copied; without it only "b" is filled and "f" is forced to 0.
                                if (cext != null) {
                                    jsonObject.put("a", ReflectUtils.getObjectField(cext, "a"));
                                    jsonObject.put("b", ReflectUtils.getObjectField(cext, "b"));
                                    jsonObject.put("c", ReflectUtils.getObjectField(cext, "c"));
                                    jsonObject.put("f", ReflectUtils.getObjectField(cext, "f"));
                                } else {
                                    jsonObject.put("b", ReflectUtils.getObjectField(adMeta, "j"));
                                    jsonObject.put("f", 0);
                                }
                                break;
                            }
                            case 3030001:
                            case 3030003: {
                                jsonObject.put("l", Long.parseLong((String) ReflectUtils.getObjectField(adMeta, "o")));
                                Object cext = ReflectUtils.getObjectField(adMeta, "p");
                                // The newer layout keeps app details as a JSON string; for
                                // developer_name "D" and app_name "A" appName becomes "D-A", and a
                                // JSON parse failure resets it to null.
                                String appInfo = (String) ReflectUtils.getObjectField(adMeta, "ae");
                                String appName = null;
                                if (appInfo != null) {
                                    try {
                                        JSONObject jAppInfo = new JSONObject(appInfo);
                                        appName = jAppInfo.optString("developer_name");
                                        appName += "-" + jAppInfo.optString("app_name");
                                    } catch (Throwable e) {
                                        appName = null;
                                    }
                                }

                                if (cext != null) {
                                    jsonObject.put("a", ReflectUtils.getObjectField(cext, "a"));
                                    // The extension's own b field is used only when the JSON
                                    // string gave no name.
                                    if (appName == null) {
                                        appName = (String) ReflectUtils.getObjectField(cext, "b");
                                    }

                                    // Key "b" joins the metadata b field in brackets with the
                                    // name: with b "x" and appName "D-A" the value is "[x]D-A".
                                    jsonObject.put("b", "[" + ReflectUtils.getObjectField(adMeta, "b") + "]" + appName);

                                    jsonObject.put("c", ReflectUtils.getObjectField(cext, "c"));
                                    jsonObject.put("f", ReflectUtils.getObjectField(cext, "f"));
                                } else {
                                    // Without the extension object, metadata field "a" is checked
                                    // next; when present it becomes "c" and metadata "e" becomes
                                    // "a".
                                    cext = ReflectUtils.getObjectField(adMeta, "a");
                                    if (cext != null) {
                                        jsonObject.put("a", ReflectUtils.getObjectField(adMeta, "e"));
                                        jsonObject.put("b", appName);
                                        jsonObject.put("c", cext);
                                        jsonObject.put("f", 0);
                                    } else {
                                        // With neither object, "b" combines the bracketed metadata
                                        // b field with metadata field m.
                                        jsonObject.put("b", "[" + ReflectUtils.getObjectField(adMeta, "b") + "]" + ReflectUtils.getObjectField(adMeta, "m"));
                                        jsonObject.put("f", 0);
                                    }
                                }
                                break;
                            }
                        }
                        log("meta:" + jsonObject.toString());
                    } catch (Throwable e) {
                        return null;
                    }
                }
            } while (false);
            return jsonObject;
        }
    }

    /**
     * Banner ad object, type 2 for getAppInfo; it also acts as the SDK load listener, so onError
     * and onNativeExpressAdLoad receive the result of preload.
     */
    private class CSJBannerAD extends DACSJEvtJHelper.CSJEvtBannerExpressAD {
        TTNativeExpressAd csjAdObj;
        /**
         * Slide interval in seconds from the "it" param; play applies it only between 30 and 120.
         */
        int intervalTime;
        /**
         * Placement from the "pos" param: 0 docks the banner at the bottom, any other value at the
         * top.
         */
        int pos;
        boolean closeEnable;

        CSJBannerAD() {
            super(2);
        }

        @Override
        void preload(int w, int h) {
            // Clears bReady and stamps loadTs at the start so the expiry check in the callers
            // measures from this load.
            bLoading = true;
            bReady = false;
            loadTs = System.currentTimeMillis();
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .setExpressViewAcceptedSize(w, h)
                    .setImageAcceptedSize(640, 320)
                    .build();
            mTTAdNative.loadBannerExpressAd(adSlot, this);
        }

        @Override
        public void onError(int code, String message) {
            // A banner waiting to play reports onLoadFail to its play callback, not onClose; the
            // play callback wins over the preload callback and is cleared after use.
            super.onError(code, message);
            log("banner fail:" + message);
            bReady = false;
            bLoading = false;
            if (playCB != null) {
                playCB.onLoadFail(message);
                playCB = null;
            } else if (preloadCB != null) {
                preloadCB.onLoadFail(message);
                preloadCB = null;
            }
        }

        @Override
        public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
            super.onNativeExpressAdLoad(ads);
            // bReady follows the list content, so an empty or null list leaves the banner not
            // ready and ends in a "null" load failure.
            bReady = ads != null && ads.size() > 0;
            bLoading = false;
            log("loadNativeExpressAd succ:" + codeId);
            if (ads == null || ads.size() == 0) {
                if (playCB != null) {
                    playCB.onLoadFail("null");
                    playCB = null;
                } else if (preloadCB != null) {
                    preloadCB.onLoadFail("null");
                    preloadCB = null;
                }
                return;
            }
            // Only the first ad is kept, matching setAdCount(1) in preload.
            csjAdObj = ads.get(0);
            if (playCB != null) {
                // A pending play request shows the ad at once; otherwise the preloader is told the
                // ad is ready.
                play();
            } else if (preloadCB != null) {
                preloadCB.onLoadSuccess();
                preloadCB = null;
            }
        }

        @Override
        void play() {
            // Full-width, content-height layout for the shared container, docked by gravity from
            // pos.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = pos == 0 ? Gravity.BOTTOM : Gravity.TOP;
            initExpressAdContainer(params);
            // Example: it = 45 gives 45000 ms between slides; it = 10 or 200 is skipped and the
            // SDK's own interval stays.
            if (intervalTime >= 30 && intervalTime <= 120) {
                csjAdObj.setSlideIntervalTime(intervalTime * 1000);
            }
            csjAdObj.setExpressInteractionListener(new DACSJEvtJHelper.CSJEvtBannerExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                    super.onAdClicked(view, type);
                    log("banner onAdClicked:");
                    // Clicks are reported only while a play callback is attached, so clicks after
                    // the banner was closed send neither onClick nor event 1.
                    if (CSJBannerAD.this.playCB != null) {
                        CSJBannerAD.this.playCB.onClick();
                        DAManager.getInstance().onEvent(CSJBannerAD.this.pid, 1, null);
                    }
                }

                @Override
                public void onAdShow(View view, int type) {
                    super.onAdShow(view, type);
                    log("banner onAdShow:");
                    if (CSJBannerAD.this.playCB != null) {
                        CSJBannerAD.this.playCB.onStartPlay();
                    }
                }

                @Override
                public void onRenderFail(View view, String msg, int code) {
                    super.onRenderFail(view, msg, code);
                    log("banner onRenderFail:" + msg);
                    if (CSJBannerAD.this.playCB != null) {
                        CSJBannerAD.this.playCB.onClose(7, msg, null);
                        CSJBannerAD.this.playCB = null;
                        getDelegate().hideExpressAd();
                    }
                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    super.onRenderSuccess(view, width, height);
                    log("banner onRenderSuccess");
                    // The view is added only after rendering succeeds and only while the play is
                    // still open, so a banner closed before rendering never appears.
                    if (CSJBannerAD.this.playCB != null) {
                        showExpressAd(view);
                    }
                }
            });

            //dislike设置
            csjAdObj.setDislikeCallback(mActivity, new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onSelected(int position, String value) {
                    // A dislike choice records event 2 with the chosen text, closes the play with
                    // reason 2 and the app info, and removes the container even when no play
                    // callback remains.
                    log("dislike pos:" + position + " value:" + value);
                    DAManager.getInstance().onEvent(CSJBannerAD.this.pid, 2, value);
                    if (CSJBannerAD.this.playCB != null) {
                        CSJBannerAD.this.playCB.onClose(2, "dislike:" + value, getAppInfo(csjAdObj));
                        CSJBannerAD.this.playCB = null;
                    }
                    hideExpressAd();
                }

                @Override
                public void onCancel() {
                    log("dislike TTNativeExpressAd onCancel");
                }

                @Override
                public void onRefuse() {
                    log("dislike TTNativeExpressAd onRefuse");
                }
            });

            //设置下载监听
            csjAdObj.setDownloadListener(new MyDownloadListener(pid));

            //调用render开始渲染广告
            csjAdObj.render();
        }

        /**
         * Gives the listener classes inside the banner a handle on the enclosing delegate to call
         * hideExpressAd.
         */
        private DACSJDelegate getDelegate() {
            return DACSJDelegate.this;
        }
    }

    /**
     * Native express ad object, type 10; unlike the banner it renders during loading, so bReady
     * turns true only after a successful render and play just inserts the finished view.
     */
    private class CSJExpressAD extends DACSJEvtJHelper.CSJEvtExpressAD {
        TTNativeExpressAd csjAdObj;
        /**
         * Left and top margins in pixels, converted from the dp values in the play param by
         * _playNativeExpress.
         */
        int posX, posY;

        CSJExpressAD() {
            super(10);
        }

        /**
         * Shared failure path for load errors, empty results and render failures; the play
         * callback gets onLoadFail in preference to the preload callback.
         */
        private void _preloadFail(String msg) {
            bReady = false;
            bLoading = false;
            if (playCB != null) {
                playCB.onLoadFail(msg);
                playCB = null;
            } else if (preloadCB != null) {
                preloadCB.onLoadFail(msg);
                preloadCB = null;
            }
        }

        /**
         * Reached only from onRenderSuccess, so a ready express ad always has a rendered view.
         */
        private void _preloadSucc() {
            bReady = true;
            bLoading = false;
            if (playCB != null) {
                play();
            } else if (preloadCB != null) {
                preloadCB.onLoadSuccess();
                preloadCB = null;
            }
        }

        @Override
        void preload(int w, int h) {
            bLoading = true;
            bReady = false;
            loadTs = System.currentTimeMillis();
            // No image size is requested here, unlike the banner; only the express view size from
            // w and h is set.
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .setExpressViewAcceptedSize(w, h)
                    .build();
            mTTAdNative.loadNativeExpressAd(adSlot, this);
        }

        @Override
        public void onError(int code, String message) {
            super.onError(code, message);
            log("expressAd fail:" + message);
            _preloadFail(message);
        }

        @Override
        public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
            super.onNativeExpressAdLoad(ads);
            log("loadNativeExpressAd succ:" + codeId);
            // An empty or null list fails the load with message "null" before any listener is
            // attached.
            if (ads == null || ads.size() == 0) {
                _preloadFail("null");
                return;
            }
            csjAdObj = ads.get(0);
            // Listeners are attached during loading because render is started right here, not in
            // play.
            csjAdObj.setExpressInteractionListener(new DACSJEvtJHelper.CSJEvtExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                    super.onAdClicked(view, type);
                    log("express onAdClicked:");
                    if (CSJExpressAD.this.playCB != null) {
                        CSJExpressAD.this.playCB.onClick();
                        DAManager.getInstance().onEvent(CSJExpressAD.this.pid, 1, null);
                    }
                }

                @Override
                public void onAdShow(View view, int type) {
                    super.onAdShow(view, type);
                    log("express onAdShow:");
                    if (CSJExpressAD.this.playCB != null) {
                        CSJExpressAD.this.playCB.onStartPlay();
                    }
                }

                @Override
                public void onRenderFail(View view, String msg, int code) {
                    super.onRenderFail(view, msg, code);
                    log("express onRenderFail:" + msg);
                    // A render failure counts as a load failure and reaches the same callbacks as
                    // a network error.
                    _preloadFail(msg);
                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    super.onRenderSuccess(view, width, height);
                    log("express onRenderSuccess " + width + "x" + height);
                    // Render success completes the load, which plays at once if a play callback
                    // was already waiting.
                    _preloadSucc();
                }
            });

            //dislike设置
            csjAdObj.setDislikeCallback(mActivity, new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onSelected(int position, String value) {
                    log("dislike pos:" + position + " value:" + value);
                    DAManager.getInstance().onEvent(CSJExpressAD.this.pid, 2, value);
                    if (CSJExpressAD.this.playCB != null) {
                        // Dislike closes the play with reason 2 and app info, records event 2,
                        // then clears the container and mShowingExpress through hideExpressAd.
                        CSJExpressAD.this.playCB.onClose(2, "dislike:" + value, getAppInfo(csjAdObj));
                        CSJExpressAD.this.playCB = null;
                    }
                    hideExpressAd();
                }

                @Override
                public void onCancel() {
                    log("dislike TTNativeExpressAd onCancel");
                }

                @Override
                public void onRefuse() {
                    log("dislike TTNativeExpressAd onRefuse");
                }
            });

            //设置下载监听
            csjAdObj.setDownloadListener(new MyDownloadListener(pid));

            //调用render开始渲染广告
            csjAdObj.render();
        }

        @Override
        void play() {
            // Content-sized layout placed at posX and posY through the margins.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = posX;
            params.topMargin = posY;
            initExpressAdContainer(params);
            showExpressAd(csjAdObj.getExpressAdView());
        }
    }

    /**
     * Splash ad object; bPlaying is true when a play request is waiting, so a load that completes
     * later shows the splash straight away.
     */
    private class CSJSplashAD extends DACSJEvtJHelper.CSJEvtAdSplashListener {
        TTSplashAd csjAdObj;
        boolean bPlaying = false;

        @Override
        void preload() {
            // Marks the object busy before the request so callers see bLoading while the SDK
            // works.
            bLoading = true;
            bReady = false;
            loadTs = System.currentTimeMillis();
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setSupportDeepLink(true).setImageAcceptedSize(DAConfig.screenWidth, DAConfig.screenHeight)
                    .build();
            mTTAdNative.loadSplashAd(adSlot, this);
        }

        @Override
        public void onError(int code, String message) {
            // Unlike the other types, a failed splash load closes a waiting play with reason 4
            // instead of onLoadFail, and frees the splash slot so a new splash can be requested.
            super.onError(code, message);
            log("CSJSplashAD fail:" + message);
            bReady = false;
            bLoading = false;
            bPlaying = false;
            if (mShowingSplash == this) mShowingSplash = null;
            if (playCB != null) {
                playCB.onClose(4, message, null);
                playCB = null;
            } else if (preloadCB != null) {
                preloadCB.onLoadFail(message);
                preloadCB = null;
            }
        }

        @Override
        public void onTimeout() {
            // A timeout is handled exactly like a load error, reason 4 with message "load
            // timeout".
            super.onTimeout();
            log("CSJSplashAD onTimeout:");
            bReady = false;
            bLoading = false;
            bPlaying = false;
            if (mShowingSplash == this) mShowingSplash = null;
            if (playCB != null) {
                playCB.onClose(4, "load timeout", null);
                playCB = null;
            } else if (preloadCB != null) {
                preloadCB.onLoadFail("load timeout");
                preloadCB = null;
            }
        }

        @Override
        public void onSplashAdLoad(TTSplashAd ad) {
            super.onSplashAdLoad(ad);
            bLoading = false;
            // A null ad fails like a load error: a waiting play is closed with reason 4 and the
            // splash is no longer busy.
            if (ad == null) {
                bReady = false;
                bPlaying = false;
                log("splashAd null");
                if (mShowingSplash == this) mShowingSplash = null;
                if (playCB != null) {
                    playCB.onClose(4, "null", null);
                    playCB = null;
                } else if (preloadCB != null) {
                    preloadCB.onLoadFail("null");
                    preloadCB = null;
                }
                return;
            }
            log("splashAd load sussess");
            bReady = true;
            csjAdObj = ad;
            //设置SplashView的交互监听器
            csjAdObj.setSplashInteractionListener(new DACSJEvtJHelper.CSJEvtTTSplashAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                    log("onAdClicked");
                    super.onAdClicked(view, type);
                    if (CSJSplashAD.this.playCB != null) {
                        CSJSplashAD.this.playCB.onClick();
                    }
                }

                @Override
                public void onAdShow(View view, int type) {
                    log("CSJSplashAD onAdShow");
                    super.onAdShow(view, type);
                    if (CSJSplashAD.this.playCB != null) {
                        CSJSplashAD.this.playCB.onStartPlay();
                    }
                }

                @Override
                public void onAdSkip() {
                    log("CSJSplashAD onAdSkip");
                    super.onAdSkip();
                    if (CSJSplashAD.this.playCB != null) {
                        CSJSplashAD.this.playCB.onClose(3, "", getAppInfo(csjAdObj));
                        CSJSplashAD.this.playCB = null;
                    }
                    hideExpressAd();
                }

                @Override
                public void onAdTimeOver() {
                    log("CSJSplashAD onAdTimeOver");
                    super.onAdTimeOver();
                    if (CSJSplashAD.this.playCB != null) {
                        CSJSplashAD.this.playCB.onClose(2, "", getAppInfo(csjAdObj));
                        CSJSplashAD.this.playCB = null;
                    }
                    hideExpressAd();
                }
            });

            // _playSplash sets bPlaying before loading, so a load finishing after a play request
            // shows the splash instead of reporting to the preloader.
            if (bPlaying) {
                play();
            } else if (preloadCB != null) {
                preloadCB.onLoadSuccess();
                preloadCB = null;
            }
        }

        @Override
        void play() {
            log("splashAd play");
            // The splash takes the whole container area with match-parent in both directions.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            initExpressAdContainer(params);
            if (csjAdObj != null) {
                // A download listener is set per play so download events carry this play's pid.
                bPlaying = true;
                csjAdObj.setDownloadListener(new MyDownloadListener(pid));
                showExpressAd(csjAdObj.getSplashView());
            } else {
                // Without a loaded ad object the play closes with reason 8 and the container stays
                // attached but empty.
                bPlaying = false;
                if (playCB != null) {
                    playCB.onClose(8, csjAdObj != null ? "not render" : "not loading", null);
                    playCB = null;
                }
            }
        }
    }

    /**
     * Full-screen video ad object; it listens to its own show events, while loading goes through
     * an anonymous listener that reaches it via CSJFullVideoAD.this.
     */
    private class CSJFullVideoAD extends DACSJEvtJHelper.CSJEvtFullVideoAD {
        TTFullScreenVideoAd csjAdObj;

        //先加载，再播放
        CSJFullVideoAD(boolean landscape) {
            super(landscape);
            bLandscape = landscape;
        }

        @Override
        void preload() {
            AdSlot.Builder ab = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setSupportDeepLink(true)
                    .setOrientation(bLandscape ? 2 : 1);
            if (bTemplate) {
                ab.setExpressViewAcceptedSize(500, 500);
            }
            AdSlot adSlot = ab.build();
            bLoading = true;
            bReady = false;
            loadTs = System.currentTimeMillis();
            mTTAdNative.loadFullScreenVideoAd(adSlot, new DACSJEvtJHelper.CSJEvtFullScreenVideoAdListener() {
                @Override
                public void onError(int code, String message) {
                    super.onError(code, message);
                    log("fullVideoAd load err code:" + code + " msg:" + message);
                    CSJFullVideoAD.this.bReady = false;
                    CSJFullVideoAD.this.bLoading = false;
                    if (CSJFullVideoAD.this.playCB != null) {
                        CSJFullVideoAD.this.playCB.onLoadFail(message);
                        CSJFullVideoAD.this.playCB = null;
                    } else if (CSJFullVideoAD.this.preloadCB != null) {
                        CSJFullVideoAD.this.preloadCB.onLoadFail(message);
                        CSJFullVideoAD.this.preloadCB = null;
                    }
                }

                @Override
                public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                    super.onFullScreenVideoAdLoad(ttFullScreenVideoAd);
                    log("fullVideoAd loaded");
                    // Reports the load time measured from loadTs; the later cache event below
                    // reports again under "fullvideoLoad".
                    DAManager.onLoadEvent("fullLoad", CSJFullVideoAD.this.loadTs);
                    CSJFullVideoAD.this.bReady = true;
                    CSJFullVideoAD.this.bLoading = false;
                    CSJFullVideoAD.this.csjAdObj = ttFullScreenVideoAd;
                    // A play request made during loading is served here, otherwise the preloader
                    // is told the ad is ready.
                    if (CSJFullVideoAD.this.playCB != null) {
                        CSJFullVideoAD.this.play();
                    } else if (CSJFullVideoAD.this.preloadCB != null) {
                        CSJFullVideoAD.this.preloadCB.onLoadSuccess();
                        CSJFullVideoAD.this.preloadCB = null;
                    }
                }

                @Override
                public void onFullScreenVideoCached() {
                    super.onFullScreenVideoCached();
                    log("fullVideoAd onFullScreenVideoCached");
                    DAManager.onLoadEvent("fullvideoLoad", CSJFullVideoAD.this.loadTs);
                }
            });

            // Watchdog for loads that never call back. After preloadTimeoutSec seconds a load
            // still in progress is abandoned: a waiting play gets close reason 5, otherwise
            // preload gets a "timeout" failure. A callback that arrives later still sets bReady
            // and csjAdObj.
            DAManager.getInstance().getHandler().removeCallbacksAndMessages(this);
            DAManager.getInstance().getHandler().postAtTime(() -> {
                if (bLoading) {
                    bLoading = false;
                    bReady = false;
                    if (playCB != null) {
                        log("timeout playing:" + codeId);
                        // A watchdog timeout during play closes with reason 5 and also drops any
                        // preload callback.
                        playCB.onClose(5, "", null);
                        playCB = null;
                        preloadCB = null;
                    } else if (preloadCB != null) {
                        log("timeout preload:" + codeId);
                        preloadCB.onLoadFail("timeout");
                        preloadCB = null;
                    }
                }
            }, this, SystemClock.uptimeMillis() + preloadTimeoutSec * 1000);
        }

        @Override
        void play() {
            // Without a play callback nothing is shown; a missing ad object closes with reason 8
            // "err state".
            if (playCB != null) {
                if (csjAdObj == null) {
                    playCB.onClose(8, "err state", null);
                    playCB = null;
                    return;
                }
                // The ad object reports show, click, skip and close events to this object, which
                // holds the play callback.
                csjAdObj.setFullScreenVideoAdInteractionListener(this);
                csjAdObj.setDownloadListener(new MyDownloadListener(pid));
                csjAdObj.showFullScreenVideoAd(mActivity);
            }
        }

        @Override
        public void onAdShow() {
            super.onAdShow();
            log("fullVideoAd onAdShow");
            // bShow separates an ad that closed after appearing (reason 7) from one that never
            // appeared (reason 4).
            bShow = true;
            if (playCB != null) {
                playCB.onStartPlay();
            }
        }

        @Override
        public void onAdVideoBarClick() {
            super.onAdVideoBarClick();
            log("fullVideoAd onAdVideoBarClick");
            // Event 1 is recorded for every bar click, even when no play callback is attached.
            DAManager.getInstance().onEvent(pid, 1, null);
            if (playCB != null) {
                playCB.onClick();
            }
        }

        @Override
        public void onAdClose() {
            super.onAdClose();
            log("fullVideoAd onAdClose");
            if (playCB != null) {
                // Reason order: skipped gives 3, finished gives 2, shown but unfinished gives 7,
                // never shown gives 4. Example: skipping after the video appeared sets bCancel and
                // gives 3 although bShow is true.
                int closeReason;
                if (bCancel) {
                    closeReason = 3;
                } else {
                    if (bComplete) {
                        closeReason = 2;
                    } else {
                        if (bShow) {
                            closeReason = 7;
                        } else {
                            closeReason = 4;
                        }
                    }
                }
                playCB.onClose(closeReason, "", getAppInfo(csjAdObj));
                playCB = null;
            }
        }

        @Override
        public void onVideoComplete() {
            super.onVideoComplete();
            // Marks completion so a later close reports reason 2 unless a skip was also recorded.
            bComplete = true;
            log("fullVideoAd onVideoComplete");
        }

        @Override
        public void onSkippedVideo() {
            super.onSkippedVideo();
            // A skip outranks completion when the close reason is chosen.
            bCancel = true;
            log("fullVideoAd onSkippedVideo");
        }
    }

    //激励广告
    private class CSJRewardAD extends DACSJEvtJHelper.CSJEvtRewardAD {
        TTRewardVideoAd csjAdObj;

        CSJRewardAD(boolean landscape) {
            super(landscape);
            bLandscape = landscape;
        }

        //先加载，再播放
        @Override
        void preload() {
            AdSlot.Builder ab = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setSupportDeepLink(true)
                    .setUserID(XFramework.getDeviceUUID())//用户id
                    .setOrientation(bLandscape ? 2 : 1);//期望视频的播放方向
            if (bTemplate) {
                ab.setExpressViewAcceptedSize(500, 500);
            }
            AdSlot adSlot = ab.build();
            bLoading = true;
            bReady = false;
            loadTs = System.currentTimeMillis();
            mTTAdNative.loadRewardVideoAd(adSlot, new DACSJEvtJHelper.CSJEvtRewardVideoAdListener() {
                @Override
                public void onError(int code, String message) {
                    super.onError(code, message);
                    log("rewardVideoAd load err code:" + code + " msg:" + message);
                    CSJRewardAD.this.bReady = false;
                    CSJRewardAD.this.bLoading = false;
                    if (CSJRewardAD.this.playCB != null) {
                        CSJRewardAD.this.playCB.onLoadFail(message);
                        CSJRewardAD.this.playCB = null;
                    } else if (CSJRewardAD.this.preloadCB != null) {
                        CSJRewardAD.this.preloadCB.onLoadFail(message);
                        CSJRewardAD.this.preloadCB = null;
                    }
                }

                @Override
                public void onRewardVideoCached() {
                    super.onRewardVideoCached();
                    log("rewardVideoAd onRewardVideoCached");
                    // Reports the time from loadTs to the cached video under "rewardvideoLoad";
                    // the load event above it uses "rewardLoad".
                    DAManager.onLoadEvent("rewardvideoLoad", CSJRewardAD.this.loadTs);
                }

                @Override
                public void onRewardVideoAdLoad(TTRewardVideoAd rewardVideoAd) {
                    super.onRewardVideoAdLoad(rewardVideoAd);
                    log("rewardVideoAd load");
                    DAManager.onLoadEvent("rewardLoad", CSJRewardAD.this.loadTs);
                    CSJRewardAD.this.bReady = true;
                    CSJRewardAD.this.bLoading = false;
                    CSJRewardAD.this.csjAdObj = rewardVideoAd;
                    if (CSJRewardAD.this.playCB != null) {
                        CSJRewardAD.this.play();
                    } else if (CSJRewardAD.this.preloadCB != null) {
                        CSJRewardAD.this.preloadCB.onLoadSuccess();
                        CSJRewardAD.this.preloadCB = null;
                        // After a successful preload the object puts itself back into
                        // mMapLoadedCommon under its code id, so the entry is present even if it
                        // was removed from the map during loading.
                        getDelegate().mMapLoadedCommon.put(CSJRewardAD.this.codeId, CSJRewardAD.this);
                    }
                }
            });

            // Same per-object watchdog as the full-screen video: one timer per object, restarted
            // by each preload.
            DAManager.getInstance().getHandler().removeCallbacksAndMessages(this);
            DAManager.getInstance().getHandler().postAtTime(() -> {
                if (bLoading) {
                    bLoading = false;
                    bReady = false;
                    if (playCB != null) {
                        log("timeout playing:" + codeId);
                        playCB.onClose(5, "", null);
                        playCB = null;
                        preloadCB = null;
                    } else if (preloadCB != null) {
                        log("timeout preload:" + codeId);
                        preloadCB.onLoadFail("timeout");
                        preloadCB = null;
                    }
                }
            }, this, SystemClock.uptimeMillis() + preloadTimeoutSec * 1000);
        }

        @Override
        void play() {
            // Shows only while a play callback is attached; a missing ad object closes with reason
            // 8.
            if (playCB != null) {
                if (csjAdObj == null) {
                    playCB.onClose(8, "err state", null);
                    playCB = null;
                    return;
                }
                csjAdObj.setRewardAdInteractionListener(this);
                csjAdObj.setDownloadListener(new MyDownloadListener(pid));
                csjAdObj.showRewardVideoAd(mActivity);
            }
        }

        @Override
        public void onAdShow() {
            super.onAdShow();
            // Recorded so a close without completion reports 7 instead of 4.
            bShow = true;
            if (playCB != null) {
                playCB.onStartPlay();
            }
            log("rewardVideoAd show");
        }

        @Override
        public void onAdVideoBarClick() {
            super.onAdVideoBarClick();
            log("rewardVideoAd bar click");
            DAManager.getInstance().onEvent(pid, 1, null);
            if (playCB != null) {
                playCB.onClick();
            }
        }

        @Override
        public void onAdClose() {
            super.onAdClose();
            log("rewardVideoAd close bComplete:" + bComplete + " bCancel:" + bCancel);
            if (playCB != null) {
                int closeReason;
                if (bCancel) {
                    closeReason = 3;
                } else {
                    if (bComplete) {
                        closeReason = 2;
                    } else {
                        if (bShow) {
                            closeReason = 7;
                        } else {
                            closeReason = 4;
                        }
                    }
                }
                playCB.onClose(closeReason, "", getAppInfo(csjAdObj));
                playCB = null;
            }
        }

        @Override
        public void onVideoComplete() {
            super.onVideoComplete();
            bComplete = true;
            log("rewardVideoAd complete");
        }

        @Override
        public void onVideoError() {
            super.onVideoError();
            if (playCB != null) {
                playCB.onClose(7, "onVideoError", null);
                playCB = null;
            }
            log("rewardVideoAd error");
        }

        @Override
        public void onRewardVerify(boolean rewardVerify, int amount, String name, int code, String msg) {
            super.onRewardVerify(rewardVerify, amount, name, code, msg);
            if (rewardVerify) {
                bComplete = true;
            }
            log("verify:" + rewardVerify + " amount:" + amount + " name:" + name);
        }

        @Override
        public void onSkippedVideo() {
            super.onSkippedVideo();
            bCancel = true;
            Log.e("DA", "rewardVideoAd onSkippedVideo");
        }

        private DACSJDelegate getDelegate() {
            return DACSJDelegate.this;
        }
    }

    /**
     * Interaction express ad object, type 3; it renders at play time and then shows itself through
     * the activity rather than in the shared container.
     */
    private class CSJInteractionExpressAD extends DACSJEvtJHelper.CSJEvtInteractionExpressAD {
        TTNativeExpressAd csjAdObj;

        CSJInteractionExpressAD() {
            super(3);
        }

        @Override
        void preload(int w, int h) {
            bLoading = true;
            bReady = false;
            loadTs = System.currentTimeMillis();
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .setExpressViewAcceptedSize(w, h)
                    .build();
            mTTAdNative.loadInteractionExpressAd(adSlot, this);
        }

        @Override
        public void onError(int code, String message) {
            super.onError(code, message);
            log("interaction fail:" + message);
            bReady = false;
            bLoading = false;
            if (playCB != null) {
                playCB.onLoadFail(message);
                playCB = null;
            } else if (preloadCB != null) {
                preloadCB.onLoadFail(message);
                preloadCB = null;
            }
        }

        @Override
        public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
            super.onNativeExpressAdLoad(ads);
            // As with the banner, an empty or null list leaves the ad not ready and fails with
            // message "null".
            bReady = ads != null && ads.size() > 0;
            bLoading = false;
            log("loadNativeExpressAd succ:" + codeId);
            if (ads == null || ads.size() == 0) {
                if (playCB != null) {
                    playCB.onLoadFail("null");
                    playCB = null;
                } else if (preloadCB != null) {
                    preloadCB.onLoadFail("null");
                    preloadCB = null;
                }
                return;
            }
            csjAdObj = ads.get(0);
            // A play request that arrived during loading is served at once; otherwise the
            // preloader is told the ad is ready.
            if (playCB != null) {
                play();
            } else if (preloadCB != null) {
                preloadCB.onLoadSuccess();
                preloadCB = null;
            }
        }

        @Override
        void play() {
            //设置广告互动监听回调
            csjAdObj.setExpressInteractionListener(new DACSJEvtJHelper.CSJEvtInteractionExpressAdInteractionListener() {
                        @Override
                        public void onAdDismiss() {
                            super.onAdDismiss();
                            log("Interaction onAdDismiss:");
                            if (CSJInteractionExpressAD.this.playCB != null) {
                                CSJInteractionExpressAD.this.playCB.onClose(2, "", getAppInfo(csjAdObj));
                                CSJInteractionExpressAD.this.playCB = null;
                            }
                        }

                        @Override
                        public void onAdClicked(View view, int type) {
                            super.onAdClicked(view, type);
                            log("Interaction onAdClicked:");
                            // A click reports onClick and then closes the play with reason 2
                            // straight away, so the later dismiss finds no callback.
                            if (CSJInteractionExpressAD.this.playCB != null) {
                                CSJInteractionExpressAD.this.playCB.onClick();
                                CSJInteractionExpressAD.this.playCB.onClose(2, "", getAppInfo(csjAdObj));
                                CSJInteractionExpressAD.this.playCB = null;
                            }
                        }

                        @Override
                        public void onAdShow(View view, int type) {
                            super.onAdShow(view, type);
                            log("Interaction onAdShow:");
                            if (CSJInteractionExpressAD.this.playCB != null) {
                                CSJInteractionExpressAD.this.playCB.onStartPlay();
                            }
                        }

                        @Override
                        public void onRenderFail(View view, String msg, int code) {
                            super.onRenderFail(view, msg, code);
                            log("Interaction onRenderFail:" + msg);
                            // A render failure closes the play with reason 7 and the message; the
                            // interaction ad is never put into the container.
                            if (CSJInteractionExpressAD.this.playCB != null) {
                                CSJInteractionExpressAD.this.playCB.onClose(7, msg, null);
                                CSJInteractionExpressAD.this.playCB = null;
                            }
                        }

                        @Override
                        public void onRenderSuccess(View view, float width, float height) {
                            super.onRenderSuccess(view, width, height);
                            log("Interaction onRenderSuccess");
                            // The ad is shown only after rendering, and only while the play is
                            // still open.
                            if (CSJInteractionExpressAD.this.playCB != null) {
                                csjAdObj.showInteractionExpressAd(mActivity);
                            }
                        }
                    }
            );
            // 4: 下载类广告
            if (csjAdObj.getInteractionType() == 4) {
                csjAdObj.setDownloadListener(new MyDownloadListener(pid));
            }

            //调用render开始渲染广告
            csjAdObj.render();
        }
    }

    /**
     * Per-play download reporter; the flags make start (3), finish (4) and install (6) events fire
     * at most once per listener, while failures (7) are sent every time.
     */
    private static class MyDownloadListener extends DACSJEvtJHelper.CSJEvtTTAppDownloadListener {
        private int mPid;
        private boolean hasDownload = false;
        private boolean hasDownloadFinish = false;
        private boolean hasInstalled = false;

        MyDownloadListener(int pid) {
            super();
            mPid = pid;
        }

        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            // onDownloadActive repeats as progress changes; only the first call records event 3
            // with the app name.
            if (!hasDownload) {
                hasDownload = true;
                DAManager.getInstance().onEvent(mPid, 3, appName);
            }
            super.onDownloadActive(totalBytes, currBytes, fileName, appName);
        }

        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            super.onDownloadPaused(totalBytes, currBytes, fileName, appName);
        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            // Failures are not deduplicated, so each failure callback records event 7.
            DAManager.getInstance().onEvent(mPid, 7, appName);
            super.onDownloadFailed(totalBytes, currBytes, fileName, appName);
        }

        @Override
        public void onIdle() {
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            if (!hasDownloadFinish) {
                hasDownloadFinish = true;
                DAManager.getInstance().onEvent(mPid, 4, appName);
            }
            super.onDownloadFinished(totalBytes, fileName, appName);
        }

        @Override
        public void onInstalled(String fileName, String appName) {
            if (!hasInstalled) {
                hasInstalled = true;
                DAManager.getInstance().onEvent(mPid, 6, appName);
            }
            super.onInstalled(fileName, appName);
        }
    }

    /**
     * Prefixes every message with "[da] csj " so the log lines from this delegate can be told
     * apart.
     */
    private static void log(String msg) {
        LogHelper.log("[da] csj " + msg);
    }

    @Override
    public void init(Context context, int preloadTimeoutSec, int preloadExpireSec) {
        // The base init is called on every call, so the timeout and expiry settings may change,
        // while the SDK itself is set up only once.
        super.init(context, preloadTimeoutSec, preloadExpireSec);
        if (!inited) {
            log("CSJ init id:" + Utils.getString(context, "csjAppId") + " name:" + Utils.getString(context, "csjAppName"));
            // The app id and name come from the "csjAppId" and "csjAppName" resource strings, with
            // async init, no multi-process support and no debug output.
            TTAdSdk.init(context, new TTAdConfig.Builder()
                    .appId(Utils.getString(context, "csjAppId"))
                    .useTextureView(false)
                    .appName(Utils.getString(context, "csjAppName"))
                    .titleBarTheme(1)
                    .allowShowNotify(false)
                    .allowShowPageWhenScreenLock(false)
                    .debug(false)
                    .directDownloadNetworkType(4, 1)
                    .supportMultiProcess(false)
                    .asyncInit(true)
                    .build());
            // The native loader is created right after init and kept in mTTAdNative for all later
            // loads.
            mTTAdNative = TTAdSdk.getAdManager().createAdNative(context);
            inited = true;
        }
    }

    @Override
    public boolean hasInited() {
        return inited;
    }

    @Override
    public void bindActivity(MainActivity activity, ViewGroup bannerContainer) {
        mActivity = activity;
        mBannerContainer = bannerContainer;
    }

    /**
     * Handles preload types 5, 6, 8 and 9; an unparseable param only leaves bTemplate false.
     */
    private void _preloadVideo(final int type, String codeId, IDaCallback callback, String param) {
        boolean bTemplate = false;
        if (param != null) {
            if (param.length() > 0) {
                try {
                    JSONObject jo = new JSONObject(param);
                    bTemplate = jo.optBoolean("t", false);
                } catch (JSONException e) {
                }
            }
        }
        CSJBaseADData item = mMapLoadedCommon.get(codeId);
        // An unexpired ready entry succeeds at once with no new request; an unexpired loading
        // entry takes over the new callback, so an earlier preloader waiting on it is no longer
        // called.
        if (item != null && !item.isExpired(preloadExpireSec)) {
            do {
                if (item.bReady) {
                    callback.onLoadSuccess();
                    return;
                }
                if (item.bLoading) {
                    item.preloadCB = callback;
                    log("hit reload, skip");
                    return;
                }
            } while (false);
        }
        do {
            // Only types 5, 6, 8 and 9 reach here from preload, so the switch always assigns: 8
            // gives a landscape reward ad, 9 a landscape full-screen ad, 5 and 6 their portrait
            // forms.
            switch (type) {
                case 5:
                case 8:
                    item = new CSJRewardAD(type == 8);
                    break;
                case 6:
                case 9:
                    item = new CSJFullVideoAD(type == 9);
                    break;
            }
        } while (false);
        // Any expired, missing, or idle unready entry is replaced by a fresh object; the new one
        // goes into the map after its load starts.
        item.bTemplate = bTemplate;
        item.codeId = codeId;
        item.preloadCB = callback;
        item.preload();
        mMapLoadedCommon.put(codeId, item);
    }

    private void _preloadBanner(String codeId, IDaCallback callback, String param) {
        // Banner preload needs integer "iw" and "ih" in the param; a missing key or bad JSON
        // closes the callback with reason 8 instead of reporting a load failure.
        int iw, ih;
        try {
            JSONObject jObj = new JSONObject(param);
            iw = jObj.getInt("iw");
            ih = jObj.getInt("ih");
        } catch (JSONException e) {
            callback.onClose(8, "参数异常", null);
            return;
        }
        CSJBannerAD item = mMapLoadedBanner.get(codeId);
        // Same reuse rule as video preloads, but checked against the banner map.
        if (item != null && !item.isExpired(preloadExpireSec)) {
            do {
                if (item.bReady) {
                    callback.onLoadSuccess();
                    return;
                }
                if (item.bLoading) {
                    item.preloadCB = callback;
                    log("hit reload, skip");
                    return;
                }
            } while (false);
        }
        item = new CSJBannerAD();
        item.codeId = codeId;
        item.preloadCB = callback;
        item.preload(iw, ih);
        mMapLoadedBanner.put(codeId, item);
    }

    private void _preloadNativeExpress(String codeId, IDaCallback callback, String param) {
        // Native express preload needs integer "w" and "h"; bad params close the callback with
        // reason 8.
        int w, h;
        try {
            JSONObject jObj = new JSONObject(param);
            w = jObj.getInt("w");
            h = jObj.getInt("h");
        } catch (JSONException e) {
            callback.onClose(8, "参数异常", null);
            return;
        }
        CSJBaseADData item = mMapLoadedCommon.get(codeId);
        if (item != null && !item.isExpired(preloadExpireSec)) {
            do {
                if (item.bReady) {
                    callback.onLoadSuccess();
                    return;
                }
                if (item.bLoading) {
                    item.preloadCB = callback;
                    log("hit reload, skip");
                    return;
                }
            } while (false);
        }
        item = new CSJExpressAD();
        item.codeId = codeId;
        item.preloadCB = callback;
        item.preload(w, h);
        mMapLoadedCommon.put(codeId, item);
    }

    private void _preloadInteraction(String codeId, IDaCallback callback, String param) {
        // Interaction preload reads only "w"; the height passed on is always 0.
        int w;
        try {
            JSONObject jObj = new JSONObject(param);
            w = jObj.getInt("w");
        } catch (JSONException e) {
            callback.onClose(8, "参数异常", null);
            return;
        }
        CSJBaseADData item = mMapLoadedCommon.get(codeId);
        if (item != null && !item.isExpired(preloadExpireSec)) {
            do {
                if (item.bReady) {
                    callback.onLoadSuccess();
                    return;
                }
                if (item.bLoading) {
                    item.preloadCB = callback;
                    log("hit reload, skip");
                    return;
                }
            } while (false);
        }
        item = new CSJInteractionExpressAD();
        item.codeId = codeId;
        item.preloadCB = callback;
        item.preload(w, 0);
        mMapLoadedCommon.put(codeId, item);
    }

    private void _preloadSplash(String codeId, IDaCallback callback) {
        // Splash preload takes no param; it reuses a ready or loading entry under the same rule as
        // the other types.
        CSJBaseADData item = mMapLoadedCommon.get(codeId);
        if (item != null && !item.isExpired(preloadExpireSec)) {
            do {
                if (item.bReady) {
                    callback.onLoadSuccess();
                    return;
                }
                if (item.bLoading) {
                    item.preloadCB = callback;
                    log("hit reload, skip");
                    return;
                }
            } while (false);
        }
        item = new CSJSplashAD();
        item.codeId = codeId;
        item.preloadCB = callback;
        item.preload();
        mMapLoadedCommon.put(codeId, item);
    }

    @Override
    public void preload(int daType, String codeId, IDaCallback callback, String param) {
        log("preload:" + codeId + " type:" + daType);
        switch (daType) {
            case 5:
            case 6:
            case 8:
            case 9:
                _preloadVideo(daType, codeId, callback, param);
                break;
            case 2:
                _preloadBanner(codeId, callback, param);
                break;
            case 3:
                _preloadInteraction(codeId, callback, param);
                break;
            case 10:
                _preloadNativeExpress(codeId, callback, param);
                break;
            case 4:
                _preloadSplash(codeId, callback);
                break;
            default:
                callback.onLoadFail("not support");
                break;
        }
    }

    private void _playVideo(final int type, String codeId, IDaCallback callback, int pid, String param) {
        // The entry is taken out of the cache, so the played ad object is not reused by the next
        // preload of this code id.
        CSJBaseADData item = mMapLoadedCommon.remove(codeId);
        boolean bTemplate = false;
        if (param != null) {
            if (param.length() > 0) {
                try {
                    JSONObject jo = new JSONObject(param);
                    bTemplate = jo.optBoolean("t", false);
                } catch (JSONException e) {
                }
            }
        }
        // Without a cached entry a new object is made from the type, with 8 and 9 giving landscape
        // ads.
        do {
            if (item == null) {
                switch (type) {
                    case 5:
                    case 8:
                        item = new CSJRewardAD(type == 8);
                        break;
                    case 6:
                    case 9:
                        item = new CSJFullVideoAD(type == 9);
                        break;
                    default:
                        break;
                }
            }
        } while (false);
        item.codeId = codeId;
        item.playCB = callback;
        // Clearing the preload callback makes the play callback the only receiver of the load
        // result.
        item.preloadCB = null;
        item.pid = pid;
        item.bTemplate = bTemplate;
        // Orientation is recomputed from the type on every play, overriding what a cached object
        // had.
        item.bLandscape = type == 9 || type == 8;
        if (item.bReady) {
            item.play();
        } else if (item.bLoading) {
            log("hit reload, do nothing");
        } else {
            item.preload();
        }
    }

    private void _playBanner(int type, String codeId, IDaCallback callback, String param, int pid) {
        // Any banner, express or splash already recorded as showing is closed with reason 2 before
        // the params are even read.
        hideExpressAd();
        int iw, ih, it, pos;
        boolean closeEnable;
        do {
            try {
                JSONObject jObj = new JSONObject(param);
                iw = jObj.getInt("iw");
                ih = jObj.getInt("ih");
                it = jObj.getInt("it");
                pos = jObj.getInt("pos");
                // All five keys are required; a missing one closes the callback with reason 8 and
                // skips the rest through break.
                closeEnable = jObj.getBoolean("ce");
            } catch (JSONException e) {
                callback.onClose(8, "参数异常", null);
                break;
            }
            CSJBannerAD item = mMapLoadedBanner.remove(codeId);
            if (item == null) {
                item = new CSJBannerAD();
            }
            // Recorded as showing before any load, so hideExpressAd can close the banner even
            // while it is still loading.
            mShowingBanner = item;
            item.codeId = codeId;
            item.playCB = callback;
            item.preloadCB = null;
            item.pid = pid;
            item.intervalTime = it;
            item.closeEnable = closeEnable;
            item.pos = pos;
            if (item.bReady) {
                item.play();
            } else if (item.bLoading) {
                log("hit reload, do nothing");
            } else {
                item.preload(iw, ih);
            }
        } while (false);
    }

    private void _playNativeExpress(int type, String codeId, IDaCallback callback, String param, int pid) {
        hideExpressAd();
        int x, y, w, h;
        do {
            try {
                JSONObject jObj = new JSONObject(param);
                x = jObj.getInt("x");
                y = jObj.getInt("y");
                w = jObj.getInt("w");
                h = jObj.getInt("h");
            } catch (JSONException e) {
                callback.onClose(8, "参数异常", null);
                break;
            }
            // The cached entry is removed and treated as a native express ad; with none cached a
            // new one is made.
            CSJExpressAD item = (CSJExpressAD) mMapLoadedCommon.remove(codeId);
            if (item == null) {
                item = new CSJExpressAD();
            }
            mShowingExpress = item;
            item.codeId = codeId;
            item.playCB = callback;
            item.preloadCB = null;
            item.pid = pid;
            // The x and y params are in dp and become pixel margins for play.
            item.posX = DAConfig.dpToPx(x);
            item.posY = DAConfig.dpToPx(y);
            if (item.bReady) {
                item.play();
            } else if (item.bLoading) {
                log("hit reload, do nothing");
            } else {
                item.preload(w, h);
            }
        } while (false);
    }

    private void _playInteraction(String codeId, IDaCallback callback, String param, int pid) {
        // Unlike banner and express plays, nothing is hidden first and the ad is not recorded as
        // showing, so hideExpressAd does not close it.
        int w;
        do {
            try {
                JSONObject jObj = new JSONObject(param);
                w = jObj.getInt("w");
            } catch (JSONException e) {
                callback.onClose(8, "参数异常", null);
                break;
            }
            CSJInteractionExpressAD item = (CSJInteractionExpressAD) mMapLoadedCommon.remove(codeId);
            if (item == null) {
                item = new CSJInteractionExpressAD();
            }
            item.codeId = codeId;
            item.playCB = callback;
            item.preloadCB = null;
            item.pid = pid;
            if (item.bReady) {
                item.play();
            } else if (item.bLoading) {
                log("hit reload, do nothing");
            } else {
                item.preload(w, 0);
            }
        } while (false);
    }

    private void _playSplash(String codeId, final IDaCallback callback, int pid) {
        // Only one splash at a time. A second request is refused with close reason 7 until
        // hideExpressAd or a failed load clears mShowingSplash.
        if (mShowingSplash != null) {
            callback.onClose(7, "busy", null);
            return;
        }

        // The activity's web view is paused for the splash and resumed when the wrapped callback
        // receives onClose.
        if (mActivity != null && mActivity.mWebView != null) {
            mActivity.mWebView.onPause();
        }
        CSJSplashAD item = (CSJSplashAD) mMapLoadedCommon.remove(codeId);
        if (item == null) {
            item = new CSJSplashAD();
        }
        // Taking the slot before loading makes any splash request during this one get close reason
        // 7.
        mShowingSplash = item;
        item.codeId = codeId;
        // Wraps the caller's callback so closing also resumes the web view;
        // onLoadNativeBaDataSuccess is not forwarded.
        item.playCB = new IDaCallback() {
            @Override
            public void onLoadSuccess() {
                callback.onLoadSuccess();
            }

            @Override
            public void onLoadFail(String err) {
                callback.onLoadFail(err);
            }

            @Override
            public void onStartPlay() {
                callback.onStartPlay();
            }

            @Override
            public void onClose(int reason, String info, JSONObject extra) {
                callback.onClose(reason, info, extra);
                if (mActivity != null && mActivity.mWebView != null) {
                    mActivity.mWebView.onResume();
                }
            }

            @Override
            public void onClick() {
                callback.onClick();
            }

            @Override
            public void onLoadNativeBaDataSuccess(String data) {
            }
        };
        item.preloadCB = null;
        item.pid = pid;
        // Set before load so onSplashAdLoad plays the ad as soon as it arrives.
        item.bPlaying = true;
        if (item.bReady) {
            item.play();
        } else if (item.bLoading) {
            log("hit reload, do nothing");
        } else {
            item.preload();
        }
    }

    @Override
    public void play(int daType, String codeId, IDaCallback callback, String param, int pid) {
        log("play:" + codeId);
        switch (daType) {
            case 5:
            case 6:
            case 8:
            case 9:
                _playVideo(daType, codeId, callback, pid, param);
                break;
            case 2:
                _playBanner(daType, codeId, callback, param, pid);
                break;
            case 3:
                _playInteraction(codeId, callback, param, pid);
                break;
            case 10:
                _playNativeExpress(daType, codeId, callback, param, pid);
                break;
            case 4:
                _playSplash(codeId, callback, pid);
                break;
            default:
                callback.onLoadFail("not support");
                break;
        }
    }

    @Override
    public void closePlay() {
        hideExpressAd();
    }

    @Override
    public boolean isPreloaded(int daType, String codeId) {
        switch (daType) {
            case 2:
                CSJBannerAD bannerItem = mMapLoadedBanner.get(codeId);
                if (bannerItem != null) {
                    if (bannerItem.isExpired(preloadExpireSec)) {
                        mMapLoadedBanner.remove(codeId);
                        return false;
                    }
                    return bannerItem.bReady;
                }
                return false;
            case 3:
            case 4:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
                CSJBaseADData item = mMapLoadedCommon.get(codeId);
                if (item != null) {
                    if (item.isExpired(preloadExpireSec)) {
                        mMapLoadedCommon.remove(codeId);
                        return false;
                    }
                    return item.bReady;
                } else {
                    // Logged for any missing non-banner entry, not only splash types.
                    log("check splash null");
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Empties the shared container, detaches it from any parent and re-adds it to the activity
     * with the new layout, so each show starts clean.
     */
    private void initExpressAdContainer(ViewGroup.LayoutParams params) {
        if (mBannerContainer != null) {
            mBannerContainer.removeAllViews();
            if (mBannerContainer.getParent() != null) {
                ((ViewGroup) mBannerContainer.getParent()).removeView(mBannerContainer);
            }
            mActivity.addBannerView(mBannerContainer, params);
        }
    }

    //将 广告 view 添加到 广告容器 内
    private void showExpressAd(View view) {
        // Views are added only while the container is attached; after hideExpressAd detaches it, a
        // late render adds nothing.
        if (mBannerContainer != null && mBannerContainer.getParent() != null) {
            mBannerContainer.addView(view);
        }
    }

    //隐藏express ad
    private void hideExpressAd() {
        // The container is detached first, then each recorded ad is closed with reason 2 "close"
        // and app info, which is read before the native object is destroyed.
        if (mBannerContainer != null) {
            mBannerContainer.removeAllViews();
            if (mBannerContainer.getParent() != null) {
                ((ViewGroup) mBannerContainer.getParent()).removeView(mBannerContainer);
            }
        }

        do {
            // The express object loses its native ad after closing, so it cannot be played again
            // from this instance.
            if (mShowingExpress != null) {
                if (mShowingExpress.playCB != null) {
                    mShowingExpress.playCB.onClose(2, "close", mShowingExpress.getAppInfo(mShowingExpress.csjAdObj));
                    mShowingExpress.playCB = null;
                }
                if (mShowingExpress.csjAdObj != null) {
                    mShowingExpress.csjAdObj.destroy();
                }
                mShowingExpress.csjAdObj = null;
                mShowingExpress = null;
            }

            if (mShowingBanner != null) {
                if (mShowingBanner.playCB != null) {
                    mShowingBanner.playCB.onClose(2, "close", mShowingBanner.getAppInfo(mShowingBanner.csjAdObj));
                    mShowingBanner.playCB = null;
                }
                if (mShowingBanner.csjAdObj != null) {
                    mShowingBanner.csjAdObj.destroy();
                }
                mShowingBanner = null;
            }

            // The splash object is not destroyed, only dropped; clearing mShowingSplash lets the
            // next splash request through.
            if (mShowingSplash != null) {
                if (mShowingSplash.playCB != null) {
                    mShowingSplash.playCB.onClose(2, "close", mShowingSplash.getAppInfo(mShowingSplash.csjAdObj));
                    mShowingSplash.playCB = null;
                }
                mShowingSplash.csjAdObj = null;
                mShowingSplash = null;
            }
        } while (false);

    }

    /**
     * Has no effect for this delegate.
     */
    @Override
    public void closeDraw() {
    }
}
