/*
 * Connects the app's ad layer to the Mintegral SDK for video ads. Types 5 and 8 use the reward
 * video handler and types 6 and 9 use the interstitial video handler. preload and play read a
 * "placeid" from the extra JSON, then reuse or create a per-unit data object kept in a map keyed
 * by codeId. Each data object wraps one SDK handler, tracks loading and ready flags, and holds a
 * preload callback and a play callback. The SDK listener sends each result to the play callback
 * when one is set, otherwise to the preload callback. A message posted on the DAManager handler
 * fails any load still pending after preloadTimeoutSec.
 */
package com.sf.flat.da;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mintegral.msdk.interstitialvideo.out.MTGInterstitialVideoHandler;
import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.mintegral.msdk.out.MTGRewardVideoHandler;
import com.mintegral.msdk.out.RewardVideoListener;
import com.sf.flat.MainActivity;
import com.sf.flat.da.callback.IDaCallback;
import com.sf.flat.support.utils.LogHelper;
import com.sf.flat.support.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MintegralDelegate extends DABaseDelegate {

    /**
     * Set by bindActivity and passed as the context to every SDK handler built in _preloadVideo
     * and _playVideo.
     */
    private Activity mActivity;
    private static void log(String msg) {
        LogHelper.log("mtg " + msg);
    }

    /**
     * Holds one entry per codeId, either loaded or still loading. _preloadVideo puts entries in
     * and _playVideo removes them, so an ad object that has been played is not handed out again.
     */
    private Map<String,MTGVideoData> mMapLoadedVideo = new HashMap<>();

    private boolean inited = false;


    @Override
    public void init(Context context, int preloadTimeoutSec, int preloadExpireSec) {
        // super.init runs before the guard, so it runs on every call, while the SDK itself is
        // initialised only once.
        super.init(context, preloadTimeoutSec, preloadExpireSec);
        if (inited) return;
        inited = true;
        log("init: appId:" + Utils.getString(context, "minAppId") + " key:" + Utils.getString(context, "minAppKey"));
        MIntegralSDK sdk = MIntegralSDKFactory.getMIntegralSDK();
        // The app id and key are read with Utils.getString under the names minAppId and minAppKey,
        // and passed to the SDK's configuration map.
        sdk.init(sdk.getMTGConfigurationMap(Utils.getString(context, "minAppId"), Utils.getString(context, "minAppKey")),context);
    }

    @Override
    public boolean hasInited() {
        return inited;
    }

    @Override
    public void bindActivity(MainActivity activity, ViewGroup container) {
        mActivity = activity;
    }

    @Override
    public void closeDraw() {

    }

    @Override
    public void closePlay() {

    }


    @Override
    public boolean isPreloaded(int type, String codeId) {
        // Only the four video types are tracked. An entry counts as preloaded when isExpired
        // returns false, and both subclasses require the SDK handler to report ready for that.
        if (type == 5 ||
        type == 6 ||
        type == 8 ||
        type == 9 ) {
            DABaseData data = mMapLoadedVideo.get(codeId);
            if (data != null) return !data.isExpired(preloadExpireSec);
        }
        return false;
    }


    /**
     * Common base for both handler wrappers, so the map and _playVideo can treat them alike.
     * Subclasses replace this default with the readiness their handler reports.
     */
    private class MTGVideoData extends DABaseData {
        boolean isReady() {
            return false;
        }
    }

    private class MTGRewardData extends MTGVideoData {
        MTGRewardVideoHandler adObj;

        MTGRewardData(Context context, String placeId, String unitId)
        {

            placementId = placeId;
            codeId = unitId;
            adObj = new MTGRewardVideoHandler(context,placeId, unitId);
            adObj.setRewardVideoListener(new RewardVideoListener() {
                @Override
                public void onVideoLoadSuccess(String placementId, String unitId) {
                    log("onVideoLoadSuccess " + unitId);
                    DAManager.onLoadEvent("mtg_rewardLoad", loadTs);
                    bReady = true;
                    bLoading = false;
                    if (playCB != null) {
                        adObj.show("1");
                    } else if (preloadCB != null) {
                        preloadCB.onLoadSuccess();
                        preloadCB = null;
                    }
                }

                @Override
                public void onLoadSuccess(String placementId, String unitId) {
                    log("onLoadSuccess " + unitId);
                    DAManager.onLoadEvent("mtg_rewardvideoLoad", loadTs);
                }

                @Override
                public void onVideoLoadFail(String msg) {
                    bLoading = false;
                    bReady = false;
                    log("onVideoLoadFail:" + unitId +" err:" + msg );
                    if (playCB != null) {
                        playCB.onLoadFail(msg);
                        playCB = null;
                    } else if (preloadCB != null) {
                        preloadCB.onLoadFail(msg);
                        preloadCB = null;
                    }
                }

                @Override
                public void onAdShow() {
                    log("onAdShow:" + unitId);
                    if (playCB != null) playCB.onStartPlay();
                }

                @Override
                public void onAdClose(boolean isCompleteView, String rewardName, float rewardAmount) {
                    if (playCB != null) {
                        if (isCompleteView || bComplete)playCB.onClose(2, "", null);
                        else playCB.onClose(3, "", null);
                        playCB = null;
                    }
                }

                @Override
                public void onShowFail(String msg) {
                    log("onShowFail:" + unitId + " err:" + msg );
                    if (playCB != null) {
                        playCB.onClose(7, msg, null);
                        playCB = null;
                    }
                }

                @Override
                public void onVideoAdClicked(String placementId, String unitId) {
                    log("onVideoAdClicked:" + unitId);
                    // A click reports onClose(6) but keeps playCB, so the later onAdClose still
                    // reaches the same callback.
                    if (playCB != null) playCB.onClose(6, "", null);
                }

                @Override
                public void onVideoComplete(String placementId, String unitId) {
                    bComplete = true;
                    log("onVideoComplete:" + unitId);
                }

                @Override
                public void onEndcardShow(String placementId, String unitId) {
                    log("onEndcardShow:" + unitId);
                }
            });
        }

        @Override
        boolean isReady() { return adObj.isReady(); }

        @Override
        boolean isExpired(int sec) {
            if (isReady()) {
                return sec > 0 && System.currentTimeMillis() - loadTs > sec * 1000;
            }
            return true;
        }

        /**
         * loadTs is stamped before loading, so load events and expiry measure from this attempt.
         */
        public void preload() {
            loadTs = System.currentTimeMillis();
            adObj.load();
            bLoading = true;
            bReady = false;
            // Using this object as the token cancels any earlier timeout for the same object, so a
            // reload does not inherit the previous deadline.
            DAManager.getInstance().getHandler().removeCallbacksAndMessages(this);
            // With preloadTimeoutSec at 10, this runs 10,000 ms of uptime later. If the load is
            // still pending, a waiting play gets onClose(5), otherwise the preload callback gets
            // onLoadFail("timeout").
            DAManager.getInstance().getHandler().postAtTime(()->{
                if (bLoading) {
                    bLoading = false;
                    bReady = false;
                    if (playCB != null) {
                        log("reward timeout playing");
                        playCB.onClose(5, "", null);
                        playCB = null;
                        preloadCB = null;
                    } else if (preloadCB != null) {
                        log("reward timeout preload");
                        preloadCB.onLoadFail("timeout");
                        preloadCB = null;
                    }
                }
            }, this, SystemClock.uptimeMillis() + preloadTimeoutSec*1000);
        }

        /**
         * Called only after isReady is true; clearing bLoading makes a still-queued timeout do
         * nothing.
         */
        public void play()
        {
            bLoading = false;
            adObj.show("1");
        }
    }

    /**
     * Same life cycle as MTGRewardData, built around the interstitial video handler. Here
     * completion comes only from the isCompleteView flag given to onAdClose.
     */
    private class MTGFullData extends MTGVideoData {
        MTGInterstitialVideoHandler adObj;

        MTGFullData(Context context, String placeId, String unitId)
        {
            placementId = placeId;
            codeId = unitId;
            adObj = new MTGInterstitialVideoHandler(context, placeId, unitId);
            adObj.setInterstitialVideoListener(new InterstitialVideoListener() {
                @Override
                public void onLoadSuccess(String s1, String s2) {
                    log("onLoadSuccess:" + unitId);
                    DAManager.onLoadEvent("mtg_fullLoad", loadTs);
                }

                @Override
                public void onVideoLoadSuccess(String s1, String s2) {
                    log("onVideoLoadSuccess:" + unitId);
                    DAManager.onLoadEvent("mtg_fullvideoLoad", loadTs);

                    bReady = true;
                    bLoading = false;
                    if (playCB != null) {
                        adObj.show();
                    } else if (preloadCB != null) {
                        preloadCB.onLoadSuccess();
                        preloadCB = null;
                    }
                }

                @Override
                public void onVideoLoadFail(String msg) {
                    bLoading = false;
                    bReady = false;
                    log("onVideoLoadFail :" + unitId + " err:" + msg);
                    if (playCB != null) {
                        playCB.onLoadFail(msg);
                        playCB = null;
                    } else if (preloadCB != null) {
                        preloadCB.onLoadFail(msg);
                        preloadCB = null;
                    }
                }

                @Override
                public void onAdShow() {
                    log("onAdShow:" + unitId);
                    if (playCB != null) playCB.onStartPlay();
                }

                @Override
                public void onAdClose(boolean isCompleteView) {
                    log("onAdClose:" + unitId + " isCompleteView:" + isCompleteView );
                    if (playCB != null) {
                        if (isCompleteView) playCB.onClose(2, "", null);
                        else playCB.onClose(3,"",null);
                        playCB = null;
                    }
                }

                @Override
                public void onShowFail(String msg) {
                    log("onShowFail:" + unitId + " err:" + msg);
                    if (playCB != null) {
                        playCB.onClose(7, msg, null);
                        playCB = null;
                    }

                }

                @Override
                public void onVideoAdClicked(String placementId, String unitId) {
                    log("onVideoAdClicked:" + unitId);
                    if (playCB != null) playCB.onClose(6 , "", null);
                }

                @Override
                public void onVideoComplete(String placementId, String unitId) {
                    log("onVideoComplete:" + unitId);
                }

                @Override
                public void onEndcardShow(String placementId, String unitId) {
                    log("onEndcardShow:" + unitId);
                }

                @Override
                public void onAdCloseWithIVReward(boolean isComplete, int rewardAlertStatus) {
                    log("onAdCloseWithIVReward:" + isComplete + " status:" + rewardAlertStatus);
                }
            });
        }

        @Override
        boolean isReady() {
            return adObj.isReady();
        }

        @Override
        boolean isExpired(int sec) {
            if (isReady()) {
                return sec > 0 && System.currentTimeMillis() - loadTs > sec * 1000;
            }
            return true;
        }

        public void preload() {
            loadTs = System.currentTimeMillis();
            adObj.load();
            bLoading = true;
            bReady = false;
            // Cancels any earlier timeout posted with this object as its token, then schedules a
            // new one for this load.
            DAManager.getInstance().getHandler().removeCallbacksAndMessages(this);
            DAManager.getInstance().getHandler().postAtTime(()->{
                if (bLoading) {
                    bLoading = false;
                    bReady = false;
                    if (playCB != null) {
                        log("reward timeout playing");
                        playCB.onClose(5, "", null);
                        playCB = null;
                        preloadCB = null;
                    } else if (preloadCB != null) {
                        log("reward timeout preload");
                        preloadCB.onLoadFail("timeout");
                        preloadCB = null;
                    }
                }
            }, this, SystemClock.uptimeMillis() + preloadTimeoutSec*1000);
        }

        public void play()
        {
            bLoading = false;
            adObj.show();
        }
    }

    private void _preloadVideo(int type, String codeId, String placeId, IDaCallback callback)
    {
        MTGVideoData videoData = mMapLoadedVideo.get(codeId);
        if (videoData != null && (videoData.bLoading || !videoData.isExpired(preloadExpireSec))) {
            if (videoData.isReady()) {
                callback.onLoadSuccess();
                return;
            } else {
                if (videoData.bLoading) {
                    videoData.preloadCB = callback;
                    log("hit reload, skip");
                    return;
                }
            }
        }
        // types 6 and 9 use the interstitial video handler, 5 and 8 the reward video handler
        switch(type){
            case 6:
            case 9:
                videoData = new MTGFullData(mActivity, placeId, codeId);
                break;
            case 5:
            case 8:
                videoData = new MTGRewardData(mActivity, placeId, codeId);
                break;
        }
        videoData.codeId =codeId;
        videoData.placementId = placeId;
        videoData.preloadCB = callback;
        // The load and its timeout start before the object goes into the map, and it replaces any
        // earlier entry for the same codeId.
        videoData.preload();
        mMapLoadedVideo.put(codeId,videoData);
    }

    /**
     * extra must be JSON with a "placeid" string. A parse failure is reported through onClose(8)
     * with a fixed message, not through onLoadFail.
     */
    @Override public void preload(int type, String codeId, IDaCallback cb, String extra) {
        log("preload:" + codeId);
        String placeId = "";
        try{
            JSONObject obj = new JSONObject(extra);
            placeId = obj.getString("placeid");
        } catch (JSONException e) {
            cb.onClose(8, "参数异常", null);
            return;
        }
        switch(type){
            case 5:
            case 6:
            case 8:
            case 9:
                _preloadVideo(type, codeId, placeId, cb);
                break;
            // Types other than the four video types fail right away with "not support".
            default:
                cb.onLoadFail("not support");
                return;
        }

    }

    private void _playVideo(int type, String placeId, String codeId, IDaCallback cb, int rewardMoreId)
    {
        MTGVideoData videoData = mMapLoadedVideo.remove(codeId);
        if (videoData == null) {
            switch(type){
                case 6:
                case 9:
                    videoData = new MTGFullData(mActivity, placeId, codeId);
                    break;
                case 5:
                case 8:
                    videoData = new MTGRewardData(mActivity, placeId, codeId);
                    break;
            }
        }
        videoData.placementId = placeId;
        videoData.codeId = codeId;
        videoData.playCB = cb;
        // Clearing preloadCB sends every later load result to the play callback only.
        videoData.preloadCB = null;
        videoData.pid = rewardMoreId ;
        // Types 8 and 9 are the landscape variants of 5 and 6.
        videoData.bLandscape = type == 9 || type == 8;
        // A ready ad is shown now. If a load is still running, its onVideoLoadSuccess will show
        // the ad because playCB is now set. In any other case a new load starts, and the ad is
        // shown when it succeeds.
        if (videoData.isReady()) {
            videoData.play();
        } else if (videoData.bLoading) {
            log("hit reload, do nothing");
        } else {
            videoData.preload();
        }
    }

    /**
     * Parses extra the same way preload does; rewardMoreId is passed on and stored in the data
     * object's pid.
     */
    @Override public void play(int type, String codeId, IDaCallback cb, String extra, final int rewardMoreId) {
        String placeId = "";
        try{
            JSONObject obj = new JSONObject(extra);
            placeId = obj.getString("placeid");
        } catch (JSONException e) {
            cb.onClose(8, "参数异常", null);
            return;
        }
        switch(type){
            case 5:
            case 6:
            case 8:
            case 9:
                _playVideo(type,placeId, codeId, cb,rewardMoreId);
                break;
            default:
                cb.onLoadFail("not support");
                return;
        }
    }
}
