/*
 * Adapts the Sigmob ad SDK to the app's DABaseDelegate contract for splash, rewarded video and
 * full-screen video ads, keyed by placement id (codeId). init starts the SDK once and creates two
 * helpers, which register as the SDK-wide listeners for rewarded and full-screen video. Each
 * helper keeps a map from placement id to a per-placement state object and forwards SDK events to
 * it. preload and play dispatch on the ad kind, create or reuse that state object, and then either
 * show a ready ad or start a load guarded by a timeout posted on DAManager's handler. Results go
 * back to the caller through the IDaCallback stored on the state object as preloadCB or playCB,
 * which is cleared once a final outcome is delivered.
 */
package com.sf.flat.da;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.sf.flat.MainActivity;
import com.sf.flat.da.callback.IDaCallback;
import com.sf.flat.support.utils.LogHelper;
import com.sf.flat.support.utils.Utils;
import com.sigmob.windad.Splash.WindSplashAD;
import com.sigmob.windad.Splash.WindSplashADListener;
import com.sigmob.windad.Splash.WindSplashAdRequest;
import com.sigmob.windad.WindAdError;
import com.sigmob.windad.WindAdOptions;
import com.sigmob.windad.WindAds;
import com.sigmob.windad.fullscreenvideo.WindFullScreenAdRequest;
import com.sigmob.windad.fullscreenvideo.WindFullScreenVideoAd;
import com.sigmob.windad.fullscreenvideo.WindFullScreenVideoAdListener;
import com.sigmob.windad.rewardedVideo.WindRewardAdRequest;
import com.sigmob.windad.rewardedVideo.WindRewardInfo;
import com.sigmob.windad.rewardedVideo.WindRewardedVideoAd;
import com.sigmob.windad.rewardedVideo.WindRewardedVideoAdListener;

import java.util.HashMap;

public class SigmobDelegate extends DABaseDelegate {
    /**
     * Prefixes every message with "sigmob " so this delegate's entries can be told apart in the
     * shared log.
     */
    private static void log(String msg) {
        LogHelper.log("sigmob " + msg);
    }

    /**
     * Set by bindActivity. init passes it to the SDK start, and every video show and splash ad
     * uses it as host.
     */
    private Activity mActivity;
    /**
     * Guards init so the SDK start and the listener registration happen once, even if init is
     * called again; hasInited reports this flag.
     */
    private boolean inited = false;

    @Override
    public void init(Context context, int preloadTimeoutSec, int cacheTimeoutSec) {
        // The base class is initialised on every call, outside the guard below.
        super.init(context, preloadTimeoutSec, cacheTimeoutSec);

        if (!inited) {
            inited = true;
            // App id and key are read through Utils.getString under these names and passed
            // unchanged to WindAdOptions.
            String appId = Utils.getString(context, "sigmobAppId");
            String appKey = Utils.getString(context, "sigmobAppKey");
            log("init:" + appId + " key:" + appKey + " ldTO:" + preloadTimeoutSec + " expTO:" + cacheTimeoutSec);

            WindAds.sharedAds().startWithOptions(mActivity, new WindAdOptions(appId, appKey));

            // Building the helpers registers them as the SDK's listeners, so video callbacks are
            // routed only from this point on. mFullHelper and mRewardHelper stay null until then.
            mFullHelper = new FullVideoHelper();
            mRewardHelper = new RewardVideoHelper();
        }
    }

    @Override
    public boolean hasInited() {
        return inited;
    }

    /**
     * Single listener for all full-screen video placements. The SDK reports events by placement
     * id, and this helper looks up the matching SigFullData, ignoring events for placements that
     * have no entry.
     */
    private class FullVideoHelper implements WindFullScreenVideoAdListener {
        /**
         * Holds one entry per placement. Adding a second entry for the same id replaces the first,
         * and SigFullData.onClose removes the entry once a play has been reported.
         */
        HashMap<String, SigFullData> fullDataMap = new HashMap<>();

        FullVideoHelper() {
            WindFullScreenVideoAd.sharedInstance().setWindFullScreenVideoAdListener(this);
        }

        void addData(String placementId, SigFullData data) {
            fullDataMap.put(placementId, data);
        }

        void removeData(String placementId) {
            fullDataMap.remove(placementId);
        }

        SigFullData getData(String placementId) {
            return fullDataMap.get(placementId);
        }

        public void onFullScreenVideoAdPreLoadSuccess(String placementId) {
            log("onFullScreenVideoAdPreLoadSuccess:" + placementId);

            SigFullData data = fullDataMap.get(placementId);
            if (data != null) {
                // Preload success only reports a timing event from the time the load started. The
                // waiting caller is notified from the load-success callback instead.
                DAManager.onLoadEvent("sig_fullLoad", data.loadTs);
            }
        }

        public void onFullScreenVideoAdPreLoadFail(String placementId) {
            log("onFullScreenVideoAdPreLoadFail:" + placementId);
        }

        public void onFullScreenVideoAdLoadSuccess(String placementId) {
            log("onFullScreenVideoAdLoadSuccess:" + placementId);
            SigFullData data = fullDataMap.get(placementId);
            if (data != null) {
                data.onLoadSucc();
            }
        }

        public void onFullScreenVideoAdLoadError(WindAdError error, String placementId) {
            log("onFullScreenVideoAdLoadError:" + placementId + " err:" + error.getErrorCode());

            SigFullData data = fullDataMap.get(placementId);
            if (data != null) {
                data.onLoadFail(error.getMessage());
            }
        }

        public void onFullScreenVideoAdPlayStart(String placementId) {
            log("onFullScreenVideoAdPlayStart:" + placementId);

            SigFullData data = fullDataMap.get(placementId);
            if (data != null) {
                data.onShow();
            }
        }

        public void onFullScreenVideoAdPlayEnd(String placementId) {
            log("onFullScreenVideoAdPlayEnd:" + placementId);

            SigFullData data = fullDataMap.get(placementId);
            if (data != null) {
                // Records that playback ran to the end. onClose checks this before anything else.
                data.status = 2;
            }
        }

        public void onFullScreenVideoAdClicked(String placementId) {
            log("onFullScreenVideoAdClicked:" + placementId);

            SigFullData data = fullDataMap.get(placementId);
            if (data != null) {
                data.onClick();
            }
        }

        public void onFullScreenVideoAdClosed(String placementId) {
            log("onFullScreenVideoAdClosed:" + placementId);

            SigFullData data = fullDataMap.get(placementId);
            if (data != null) {
                data.onClose();
            }
        }

        public void onFullScreenVideoAdPlayError(WindAdError error, String placementId) {
            log("onFullScreenVideoAdPlayError:" + placementId + " err:" + error.getErrorCode());

            SigFullData data = fullDataMap.get(placementId);
            if (data != null) {
                // Only records the error and its text. The caller is told when the SDK later
                // delivers the closed event, and onClose then reports code 7 with this message.
                data.status = 7;
                data.msg = error.getMessage();
            }
        }
    }

    /**
     * Same routing as FullVideoHelper, but for rewarded video placements.
     */
    private class RewardVideoHelper implements WindRewardedVideoAdListener {
        HashMap<String, SigRewardData> rewardDataMap = new HashMap<>();

        RewardVideoHelper() {
            WindRewardedVideoAd.sharedInstance().setWindRewardedVideoAdListener(this);
        }

        void addData(String placementId, SigRewardData data) {
            rewardDataMap.put(placementId, data);
        }

        void removeData(String placementId) {
            rewardDataMap.remove(placementId);
        }

        SigRewardData getData(String placementId) {
            return rewardDataMap.get(placementId);
        }

        @Override
        public void onVideoAdPreLoadSuccess(String placementId) {
            log("onVideoAdPreLoadSuccess:" + placementId);

            SigRewardData data = rewardDataMap.get(placementId);
            if (data != null) {
                DAManager.onLoadEvent("sig_rewardLoad", data.loadTs);
            }
        }

        @Override
        public void onVideoAdPreLoadFail(String placementId) {
            log("onVideoAdPreLoadFail:" + placementId);
        }

        @Override
        public void onVideoAdLoadSuccess(String placementId) {
            log("onVideoAdLoadSuccess:" + placementId);

            SigRewardData data = rewardDataMap.get(placementId);
            if (data != null) {
                data.onLoadSucc();
            }
        }

        @Override
        public void onVideoAdLoadError(WindAdError error, String placementId) {
            log("onVideoAdLoadError:" + placementId + " err:" + error.getErrorCode() + " msg:" + error.getMessage());

            SigRewardData data = rewardDataMap.get(placementId);
            if (data != null) {
                data.bLoading = false;
                data.onLoadFail(error.getMessage());
            }
        }

        @Override
        public void onVideoAdPlayStart(String placementId) {
            log("onVideoAdPlayStart:" + placementId);

            SigRewardData data = rewardDataMap.get(placementId);
            if (data != null) {
                data.onShow();
            }
        }

        @Override
        public void onVideoAdPlayEnd(String placementId) {
            log("onVideoAdPlayEnd:" + placementId);

            SigRewardData data = rewardDataMap.get(placementId);
            if (data != null) {
                data.status = 2;
            }
        }

        @Override
        public void onVideoAdClicked(String placementId) {
            log("onVideoAdClicked:" + placementId);

            SigRewardData data = rewardDataMap.get(placementId);
            if (data != null) {
                data.onClick();
            }
        }

        @Override
        public void onVideoAdClosed(WindRewardInfo info, String placementId) {
            log("onVideoAdClosed:" + placementId);

            SigRewardData data = rewardDataMap.get(placementId);
            if (data != null) {
                data.onClose();
            }
        }

        @Override
        public void onVideoAdPlayError(WindAdError error, String placementId) {
            log("onVideoAdPlayError:" + placementId + " err:" + error.getErrorCode());

            SigRewardData data = rewardDataMap.get(placementId);
            if (data != null) {
                // Here a play error closes at once: status 7 makes onClose report 7 with the SDK
                // message, and the entry is removed.
                data.status = 7;
                data.msg = error.getMessage();
                data.onClose();
            }
        }
    }

    FullVideoHelper mFullHelper;
    RewardVideoHelper mRewardHelper;

    /**
     * Per-placement state shared by the video and splash types. status holds the last play outcome
     * (reset to 0 before a show, 2 after play end, 7 after a play error), and msg holds the error
     * text sent with 7.
     */
    private static class SigDaData extends DABaseData {
        int status;
        String msg;

        /**
         * A load that completes while a play is waiting goes straight to the subclass's play().
         * Otherwise a waiting preload caller is told of success and released. If neither callback
         * is set, the ad simply stays loaded in the SDK.
         */
        void onLoadSucc() {
            bLoading = false;
            if (playCB != null) {
                play();
            } else if (preloadCB != null) {
                preloadCB.onLoadSuccess();
                preloadCB = null;
            }
        }

        /**
         * A waiting play caller takes precedence over a preload caller. Only one of them is told,
         * and that callback is then cleared.
         */
        void onLoadFail(String err) {
            bLoading = false;
            if (playCB != null) {
                playCB.onLoadFail(err);
                playCB = null;
            } else if (preloadCB != null) {
                preloadCB.onLoadFail(err);
                preloadCB = null;
            }
        }

        /**
         * Clicks are reported through onClose with code 6, but playCB is kept so the real close
         * can still be reported afterwards.
         */
        void onClick() {
            if (playCB != null) {
                playCB.onClose(6, "", null);
            }
        }

        /**
         * bShow is set only while a play is pending. This lets onClose tell a play that started
         * but did not finish (3) from one that never appeared (8).
         */
        void onShow() {
            if (playCB != null) {
                bShow = true;
                playCB.onStartPlay();
            }
        }
    }

    /**
     * Full-screen video state. Readiness is always asked of the shared SDK instance rather than
     * cached here.
     */
    private class SigFullData extends SigDaData {
        boolean isReady() {
            return WindFullScreenVideoAd.sharedInstance().isReady(codeId);
        }

        /**
         * If the SDK already holds a ready ad, a pending play is shown at once or a pending
         * preload is answered. Otherwise a load is started and a timeout is armed.
         */
        void preload() {
            if (isReady()) {
                bLoading = false;
                if (playCB != null) {
                    status = 0;
                    bShow = false;
                    msg = "";

                    // status, bShow and msg are reset before the show so that onClose reflects
                    // only this play.
                    WindFullScreenVideoAd.sharedInstance().show(mActivity, new WindFullScreenAdRequest(codeId, null, null));
                } else if (preloadCB != null) {
                    preloadCB.onLoadSuccess();
                    preloadCB = null;
                }
            } else {
                // loadTs is the start time that is later reported with the preload-success timing
                // event.
                loadTs = System.currentTimeMillis();
                bLoading = true;
                WindFullScreenVideoAd.sharedInstance().loadAd(new WindFullScreenAdRequest(codeId, null, null));

                // Posting with this data object as the token lets each new load cancel the earlier
                // timer for the same object before arming a fresh one.
                DAManager.getInstance().getHandler().removeCallbacksAndMessages(this);
                // If the load is still running when the timer fires, a waiting play is closed with
                // code 5 and both callbacks are dropped, or a waiting preload gets
                // onLoadFail("timeout"). bLoading is cleared either way, so a later play or
                // preload call starts a new load instead of waiting on this one. Example: with
                // preloadTimeoutSec 10, this fires 10,000 ms of uptime after the load began.
                DAManager.getInstance().getHandler().postAtTime(() -> {
                    if (bLoading) {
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

                    bLoading = false;
                }, this, SystemClock.uptimeMillis() + preloadTimeoutSec * 1000);
            }
        }

        /**
         * Called directly when the ad is ready, or from onLoadSucc. If the SDK has nothing ready,
         * the play caller gets code 8, but playCB is not cleared here.
         */
        void play() {
            if (isReady()) {
                status = 0;
                bShow = false;
                msg = "";

                WindFullScreenVideoAd.sharedInstance().show(mActivity, new WindFullScreenAdRequest(codeId, null, null));
            } else if (playCB != null) {
                playCB.onClose(8, "play not loaded ad", null);
            }
        }

        /**
         * Maps the recorded outcome to one close code, in this priority order: 2 if playback
         * ended, 7 with the error text, 3 if it started, otherwise 8. Example: a video that
         * started and was closed before its end has status 0 and bShow true, so it reports 3. The
         * entry is then removed, so the next preload or play builds fresh state.
         */
        void onClose() {
            if (playCB != null) {
                if (status == 2) {
                    playCB.onClose(2, "", null);
                } else if (status == 7) {
                    playCB.onClose(7, msg, null);
                } else if (bShow) {
                    playCB.onClose(3, "", null);
                } else {
                    playCB.onClose(8, "", null);
                }
                playCB = null;
                mFullHelper.removeData(codeId);
            }
        }
    }

    /**
     * Rewarded-video counterpart of SigFullData, backed by the shared rewarded-video SDK instance.
     * Its preload, play and close follow the same steps and codes.
     */
    private class SigRewardData extends SigDaData {
        boolean isReady() {
            return WindRewardedVideoAd.sharedInstance().isReady(codeId);
        }

        void preload() {
            if (isReady()) {
                bLoading = false;
                if (playCB != null) {
                    status = 0;
                    bShow = false;
                    msg = "";

                    WindRewardedVideoAd.sharedInstance().show(mActivity, new WindRewardAdRequest(codeId, null, null));
                } else if (preloadCB != null) {
                    preloadCB.onLoadSuccess();
                    preloadCB = null;
                }
            } else {
                loadTs = System.currentTimeMillis();
                bLoading = true;
                WindRewardedVideoAd.sharedInstance().loadAd(new WindRewardAdRequest(codeId, null, null));

                DAManager.getInstance().getHandler().removeCallbacksAndMessages(this);
                DAManager.getInstance().getHandler().postAtTime(() -> {
                    if (bLoading) {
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

                    bLoading = false;
                }, this, SystemClock.uptimeMillis() + preloadTimeoutSec * 1000);
            }
        }

        void play() {
            if (isReady()) {
                status = 0;
                bShow = false;
                msg = "";

                WindRewardedVideoAd.sharedInstance().show(mActivity, new WindRewardAdRequest(codeId, null, null));
            } else if (playCB != null) {
                playCB.onClose(8, "play not loaded ad", null);
            }
        }

        void onClose() {
            if (playCB != null) {
                if (status == 2) {
                    playCB.onClose(2, "", null);
                } else if (status == 7) {
                    playCB.onClose(7, msg, null);
                } else if (bShow) {
                    playCB.onClose(3, "", null);
                } else {
                    playCB.onClose(8, "", null);
                }
                playCB = null;
                mRewardHelper.removeData(codeId);
            }
        }
    }

    /**
     * Splash state needs no preload. isReady is always true, so preload only forwards to play or
     * reports success, and the object acts as its own SDK listener.
     */
    private class SigSplashData extends SigDaData implements WindSplashADListener {
        WindSplashAD splashAd;

        boolean isReady() {
            return true;
        }

        void preload() {
            if (playCB != null) {
                play();
            } else if (preloadCB != null) {
                preloadCB.onLoadSuccess();
                preloadCB = null;
            }
        }

        void play() {
            if (isReady()) {
                // Auto-hide is left on and a fetch delay of 2 is passed to the SDK. Nothing else
                // is called after constructing WindSplashAD, so the outcome arrives only through
                // the listener methods below.
                WindSplashAdRequest splashRequest = new WindSplashAdRequest(codeId, "", null);
                splashRequest.setDisableAutoHideAd(false);
                splashRequest.setFetchDelay(2);

                splashAd = new WindSplashAD(mActivity, null, splashRequest, this);

                // The state fields are reset after the ad object is built. The splash callbacks
                // below do not read them.
                status = 0;
                bShow = false;
                msg = "";
            } else if (playCB != null) {
                playCB.onClose(8, "play not loaded ad", null);
                playCB = null;
            }
        }

        @Override
        public void onSplashAdSuccessPresentScreen() {
            log("sph show");
        }

        @Override
        public void onSplashAdFailToPresent(WindAdError error, String placementId) {
            log("sph err");
            if (playCB != null) {
                playCB.onClose(7, "err:" + error.getErrorCode(), null);
                playCB = null;
            }
        }

        @Override
        public void onSplashAdClicked() {
            log("sph clicked");
            if (playCB != null) {
                playCB.onClose(6, "", null);
            }
        }

        @Override
        public void onSplashClosed() {
            log("sph close");
            if (playCB != null) {
                playCB.onClose(2, "", null);
                playCB = null;
            }
        }
    }

    /**
     * Reuses an existing entry when possible. A ready ad answers at once without touching the
     * entry. A load in flight just takes over preloadCB, so an earlier waiting preload caller is
     * no longer notified. Otherwise a new entry replaces any old one for the placement and starts
     * loading.
     */
    private void _preloadFullVideo(int kind, String codeId, IDaCallback preloadCB) {
        SigFullData data = mFullHelper.getData(codeId);
        if (data != null) {
            if (data.isReady()) {
                preloadCB.onLoadSuccess();
                return;
            } else if (data.bLoading) {
                data.preloadCB = preloadCB;
                log("hit reload, skip");
                return;
            }
        }

        data = new SigFullData();
        data.codeId  = codeId;
        data.preloadCB = preloadCB;
        data.preload();
        // The entry is stored keyed by codeId, which is also the placement id the SDK callbacks
        // use to find it.
        mFullHelper.addData(codeId, data);
    }

    /**
     * Same reuse rules as _preloadFullVideo, applied to rewarded video.
     */
    private void _preloadRewardVideo(int kind, String codeId, IDaCallback preloadCB) {
        SigRewardData data = mRewardHelper.getData(codeId);
        if (data != null) {
            if (data.isReady()) {
                preloadCB.onLoadSuccess();
                return;
            } else if (data.bLoading) {
                data.preloadCB = preloadCB;
                log("hit reload, skip");
                return;
            }
        }

        data = new SigRewardData();
        data.codeId  = codeId;
        data.preloadCB = preloadCB;
        data.preload();
        mRewardHelper.addData(codeId, data);
    }

    @Override
    public void preload(int kind, String codeId, IDaCallback preloadCB, String preUrl) {
        log("preload:" + codeId);
        switch (kind) {
            // splash
            case 4: {
                // nothing to do
                preloadCB.onLoadSuccess();
            } break;

            // reward video, 8 is the landscape variant
            case 5:
            case 8:
                _preloadRewardVideo(kind, codeId, preloadCB);
                break;

            // full screen video, 9 is the landscape variant
            case 6:
            case 9:
                _preloadFullVideo(kind, codeId, preloadCB);
                break;

            // Unsupported kinds fail through the callback with "not support" instead of throwing.
            default:
                preloadCB.onLoadFail("not support");
                break;
        }
    }

    /**
     * Gets or creates the placement entry and turns it into a play request. playCB is set and
     * preloadCB dropped, so any load outcome goes to the player. A ready ad is shown at once. A
     * load in flight is left to finish, after which onLoadSucc calls play or the timeout closes
     * with 5. Otherwise a new load starts.
     */
    private void _playFullVideo(int kind, String codeId, IDaCallback playCB, int pid) {
        SigFullData data = mFullHelper.getData(codeId);
        if (data == null) {
            data = new SigFullData();
            mFullHelper.addData(codeId, data);
        }

        data.codeId  = codeId;
        data.playCB = playCB;
        data.preloadCB = null;
        data.pid = pid;
        // bLandscape is true for kinds 8 and 9, the landscape variants, whichever helper handles
        // the play.
        data.bLandscape = (kind == 9 || kind == 8);

        if (data.isReady()) {
            data.play();
        } else if (data.bLoading) {
            log("hit reload, do nothing");
        } else {
            data.preload();
        }
    }

    /**
     * Rewarded-video version of _playFullVideo, with the same order of checks.
     */
    private void _playRewardVideo(int kind, String codeId, IDaCallback playCB, int pid) {
        SigRewardData data = mRewardHelper.getData(codeId);
        if (data == null) {
            data = new SigRewardData();
            mRewardHelper.addData(codeId, data);
        }

        data.codeId  = codeId;
        data.playCB = playCB;
        data.preloadCB = null;
        data.pid = pid;
        data.bLandscape = (kind == 9 || kind == 8);

        if (data.isReady()) {
            data.play();
        } else if (data.bLoading) {
            log("hit reload, do nothing");
        } else {
            data.preload();
        }
    }

    @Override
    public void play(int kind, String codeId, IDaCallback playCB, String preUrl, int pid) {
        log("play:" + codeId);
        switch (kind) {
            case 4: {
                // A new splash object is made for every play and is stored in neither helper. Its
                // results reach playCB only through its own listener methods.
                SigSplashData data = new SigSplashData();
                data.codeId = codeId;
                data.playCB = playCB;
                data.play();
            } break;

            case 5:
            case 8:
                _playRewardVideo(kind, codeId, playCB, pid);
                break;

            case 6:
            case 9:
                _playFullVideo(kind, codeId, playCB, pid);
                break;

            default:
                // Unknown kinds close at once with code 8 and "not support".
                playCB.onClose(8, "not support", null);
                break;
        }
    }

    @Override
    public boolean isPreloaded(int kind, String codeId) {
        switch (kind) {
            case 4:
                return true;

            case 5:
            case 8: {
                SigRewardData data = mRewardHelper.getData(codeId);
                if (data != null) {
                    return data.isReady();
                } else {
                    return false;
                }
            }

            case 6:
            case 9: {
                SigFullData data = mFullHelper.getData(codeId);
                if (data != null) {
                    return data.isReady();
                } else {
                    return false;
                }
            }

            default:
                return false;
        }
    }

    @Override
    public void bindActivity(MainActivity activity, ViewGroup bannerLayout) {
        // This Activity is what init hands to the SDK start and what every show and splash uses;
        // bannerLayout is not kept.
        mActivity = activity;
    }

    @Override
    public void closePlay() {
        // nothing to do
    }

    @Override
    public void closeDraw() {
        // nothing to do
    }
}
