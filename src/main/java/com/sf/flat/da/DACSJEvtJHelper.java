/*
 * Adapters that implement the TT ad SDK listener interfaces and forward each callback to a static
 * EVHelper send method, one method per ad format: splash, full-screen video, reward video,
 * downloads, express banner, interaction express, native and draw video. Load listeners all follow
 * one pattern: an error sends event 1 with the code and message joined by a comma, and a
 * successful load sends event 0 with the loaded ad or list as the payload. Interaction listeners
 * send a bare event number with null detail. Classes extending DACSJDelegate.CSJBaseADData pass a
 * type number to that base, so they carry the shared ad-data state while listening. Callbacks with
 * empty bodies produce no event at all.
 */
package com.sf.flat.da;

import android.view.View;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.sf.script.EVHelper;

import java.util.List;

@SuppressWarnings("unused")
public class DACSJEvtJHelper {
    /**
     * Splash load listener; an error with code 20 and message "no ad" goes out as event 1 with
     * detail "20,no ad", and a timeout as event 1 with detail "time out".
     */
    public static class CSJEvtAdSplashListener extends DACSJDelegate.CSJBaseADData implements TTAdNative.SplashAdListener {
        CSJEvtAdSplashListener() {
            // Type 4 is the number this splash data is tagged with in CSJBaseADData.
            super(4);
        }

        @Override
        public void onError(int code, String message) {
            EVHelper.sendSplashEvent(1, code+","+message, null);
        }

        @Override
        public void onTimeout() {
            EVHelper.sendSplashEvent(1, "time out", null);
        }

        @Override
        public void onSplashAdLoad(TTSplashAd ttSplashAd) {
            EVHelper.sendSplashEvent(0, null, ttSplashAd);
        }
    }

    /**
     * Splash interaction codes (click 10, show 9, skip 8, time-over 12) reuse the numbers the
     * banner, interaction and native listeners use for click, show and dismiss, so receivers can
     * decode them the same way.
     */
    public static class CSJEvtTTSplashAdInteractionListener implements TTSplashAd.AdInteractionListener {

        @Override
        public void onAdClicked(View view, int type) {
            EVHelper.sendSplashEvent(10, null, null);
        }

        @Override
        public void onAdShow(View view, int type) {
            EVHelper.sendSplashEvent(9, null, null);
        }

        @Override
        public void onAdSkip() {
            EVHelper.sendSplashEvent(8, null, null);
        }

        @Override
        public void onAdTimeOver() {
            EVHelper.sendSplashEvent(12, null, null);
        }
    }

    /**
     * Full-screen video load listener; only the load result is forwarded, and cache completion
     * sends nothing.
     */
    public static class CSJEvtFullScreenVideoAdListener implements TTAdNative.FullScreenVideoAdListener {

        @Override
        public void onError(int code, String message) {
            EVHelper.sendSSFullVideoEvent(1,code+","+message,null);
        }

        @Override
        public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
            EVHelper.sendSSFullVideoEvent(0,null,ad);
        }

        @Override
        public void onFullScreenVideoCached() {

        }
    }

    /**
     * Play-time listener for a full-screen video, also holding its ad data.
     */
    public static class CSJEvtFullVideoAD extends DACSJDelegate.CSJBaseADData implements TTFullScreenVideoAd.FullScreenVideoAdInteractionListener{

        CSJEvtFullVideoAD(boolean bLandscape) {
            // Landscape picks type 9, portrait type 6; the reward class uses the pair 8 and 5 the
            // same way.
            super(bLandscape?9:6);
        }

        /**
         * Show 3, bar click 4, close 5, complete 6 and skip 8 match the reward listener's numbers,
         * so both video formats share one event scheme.
         */
        @Override
        public void onAdShow() {
            EVHelper.sendSSFullVideoEvent(3,null,null);
        }

        @Override
        public void onAdVideoBarClick() {
            EVHelper.sendSSFullVideoEvent(4,null,null);
        }

        @Override
        public void onAdClose() {
            EVHelper.sendSSFullVideoEvent(5,null,null);
        }

        @Override
        public void onVideoComplete() {
            EVHelper.sendSSFullVideoEvent(6,null,null);
        }

        @Override
        public void onSkippedVideo() {
            EVHelper.sendSSFullVideoEvent(8,null,null);
        }
    }

    /**
     * Reward video load listener with the same 0/1 convention; cache completion is not forwarded.
     */
    public static class CSJEvtRewardVideoAdListener implements TTAdNative.RewardVideoAdListener {

        @Override
        public void onError(int code, String message) {
            EVHelper.sendSSRewardVideoEvent(1,code+","+message,null);
        }

        @Override
        public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
            EVHelper.sendSSRewardVideoEvent(0,null,ttRewardVideoAd);
        }

        @Override
        public void onRewardVideoCached() {

        }
    }

    public static class CSJEvtRewardAD extends DACSJDelegate.CSJBaseADData implements TTRewardVideoAd.RewardAdInteractionListener {

        CSJEvtRewardAD(boolean bLandscape) {
            // Type 8 for landscape and 5 for portrait, the same reward pair DAHYDelegate accepts.
            super(bLandscape?8:5);
        }

        @Override
        public void onAdShow() {
            EVHelper.sendSSRewardVideoEvent(3,null,null);
        }

        @Override
        public void onAdVideoBarClick() {
            EVHelper.sendSSRewardVideoEvent(4,null,null);
        }

        @Override
        public void onAdClose() {
            EVHelper.sendSSRewardVideoEvent(5,null,null);
        }

        @Override
        public void onVideoComplete() {
            EVHelper.sendSSRewardVideoEvent(6,null,null);
        }

        @Override
        public void onVideoError() {
            // Playback errors send 7 with no detail, because the SDK callback supplies none.
            EVHelper.sendSSRewardVideoEvent(7,null,null);
        }

        /**
         * Reward verification is not forwarded, so receivers see only the completion event 6.
         */
        @Override
        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {

        }

        @Override
        public void onSkippedVideo() {
            EVHelper.sendSSRewardVideoEvent(8,null,null);
        }
    }

    /**
     * Download progress listener: the app name travels as the event detail, with active 0,
     * finished 1, failed 2 and installed 3; idle and paused send nothing.
     */
    public static class CSJEvtTTAppDownloadListener implements TTAppDownloadListener {
        @Override
        public void onIdle() {

        }

        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            EVHelper.sendSSDownloadEvent(0,appName,null);
        }

        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            EVHelper.sendSSDownloadEvent(2,appName,null);
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            EVHelper.sendSSDownloadEvent(1,appName,null);
        }

        @Override
        public void onInstalled(String fileName, String appName) {
            EVHelper.sendSSDownloadEvent(3,appName,null);
        }
    }

    /**
     * Express load listener that reports through sendBannerEvent, exactly like
     * CSJEvtBannerExpressAD, so receivers cannot tell which of the two classes loaded the list.
     */
    public static class CSJEvtExpressAD extends DACSJDelegate.CSJBaseADData implements TTAdNative.NativeExpressAdListener{
        CSJEvtExpressAD(int type) {
            super(type);
        }

        public void onError(int code, String message) {
            EVHelper.sendBannerEvent(1, code+","+message, null);
        }

        public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
            // The whole list is forwarded; choosing which ad to show is left to the receiver.
            EVHelper.sendBannerEvent(0, null, list);
        }
    }

    /**
     * Express interaction events go to the banner channel: click 10, show 9, dismiss 12.
     */
    public static class CSJEvtExpressAdInteractionListener implements TTNativeExpressAd.AdInteractionListener{

        @Override
        public void onAdClicked(View view, int type) {
            EVHelper.sendBannerEvent(10,null,null);
        }

        @Override
        public void onAdShow(View view, int type) {
            EVHelper.sendBannerEvent(9,null,null);
        }

        /**
         * Render failure sends nothing here, unlike the draw-video listener, which reports it as
         * 7.
         */
        @Override
        public void onRenderFail(View view, String msg, int code) {

        }

        @Override
        public void onRenderSuccess(View view, float width, float height) {

        }

        @Override
        public void onAdDismiss() {
            EVHelper.sendBannerEvent(12,null,null);
        }
    }

    /**
     * Load listener for interaction express ads; same 0/1 convention, sent through
     * sendInteractionEvent.
     */
    public static class CSJEvtInteractionExpressAD extends DACSJDelegate.CSJBaseADData implements TTAdNative.NativeExpressAdListener{
        CSJEvtInteractionExpressAD(int type) {
            super(type);
        }

        public void onError(int code, String message) {
            EVHelper.sendInteractionEvent(1, code+","+message, null);
        }

        public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
            EVHelper.sendInteractionEvent(0, null, list);
        }
    }

    /**
     * Interaction express events: click 10, show 9, dismiss 12; render results are not forwarded.
     */
    public static class CSJEvtInteractionExpressAdInteractionListener implements TTNativeExpressAd.AdInteractionListener{

        @Override
        public void onAdClicked(View view, int type) {
            EVHelper.sendInteractionEvent(10,null,null);
        }

        @Override
        public void onAdShow(View view, int type) {
            EVHelper.sendInteractionEvent(9,null,null);
        }

        @Override
        public void onRenderFail(View view, String msg, int code) {

        }

        @Override
        public void onRenderSuccess(View view, float width, float height) {

        }

        @Override
        public void onAdDismiss() {
            EVHelper.sendInteractionEvent(12,null,null);
        }
    }

    /**
     * Banner express load listener; identical in behavior to CSJEvtExpressAD.
     */
    public static class CSJEvtBannerExpressAD extends DACSJDelegate.CSJBaseADData implements TTAdNative.NativeExpressAdListener {
        CSJEvtBannerExpressAD(int type) {
            super(type);
        }

        public void onError(int code, String message) {
            EVHelper.sendBannerEvent(1, code+","+message, null);
        }

        public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
            EVHelper.sendBannerEvent(0, null, list);
        }
    }

    /**
     * Banner express interaction events, numbered like CSJEvtExpressAdInteractionListener.
     */
    public static class CSJEvtBannerExpressAdInteractionListener implements TTNativeExpressAd.AdInteractionListener {

        @Override
        public void onAdClicked(View view, int type) {
            EVHelper.sendBannerEvent(10,null,null);
        }

        @Override
        public void onAdShow(View view, int type) {
            EVHelper.sendBannerEvent(9,null,null);
        }

        @Override
        public void onRenderFail(View view, String msg, int code) {

        }

        @Override
        public void onRenderSuccess(View view, float width, float height) {

        }

        @Override
        public void onAdDismiss() {
            EVHelper.sendBannerEvent(12,null,null);
        }
    }


    /**
     * Native ad load listener reporting through sendNativeBannerEvent with the same 0/1
     * convention.
     */
    public static class CSJEvtNativeAdListener implements TTAdNative.NativeAdListener {
        @Override
        public void onError(int code, String message) {
            EVHelper.sendNativeBannerEvent(1, code+","+message, null);
        }

        @Override
        public void onNativeAdLoad(List<TTNativeAd> list) {
            EVHelper.sendNativeBannerEvent(0, null, list);
        }
    }

    /**
     * Native interaction codes are click 10, creative click 11 and show 9; the show event is the
     * only show event in these helpers that carries the ad object as its payload.
     */
    public static class CSJEvtAdInteractionListener implements TTNativeAd.AdInteractionListener{

        @Override
        public void onAdClicked(View view, TTNativeAd ad) {
            EVHelper.sendNativeBannerEvent(10, null, null);
        }

        @Override
        public void onAdCreativeClick(View view, TTNativeAd ad) {
            EVHelper.sendNativeBannerEvent(11, null, null);
        }

        @Override
        public void onAdShow(TTNativeAd ad) {
            EVHelper.sendNativeBannerEvent(9, null, ad);
        }
    }

    /**
     * Draw video player listener: errors send 7 with detail "errorCode,extraCode", pause 13,
     * resume 14 and complete 6; load, start, progress and retry stay silent.
     */
    public static class CSJEvtAdExpressVideoAdListener implements TTNativeExpressAd.ExpressVideoAdListener{
        @Override
        public void onVideoLoad() {

        }

        @Override
        public void onVideoError(int errorCode, int extraCode) {
            EVHelper.sendDrawVideoEvent(7, errorCode+","+extraCode, null);
        }

        @Override
        public void onVideoAdStartPlay() {

        }

        @Override
        public void onVideoAdPaused() {
            EVHelper.sendDrawVideoEvent(13, null, null);
        }

        @Override
        public void onVideoAdContinuePlay() {
            EVHelper.sendDrawVideoEvent(14, null, null);
        }

        @Override
        public void onProgressUpdate(long current, long duration) {

        }

        @Override
        public void onVideoAdComplete() {
            EVHelper.sendDrawVideoEvent(6, null, null);
        }

        @Override
        public void onClickRetry() {

        }
    }

    /**
     * Draw express interactions use the video numbers, click 4 and show 3, rather than 10 and 9.
     */
    public static class CSJEvtAdExpressAdInteractionListener implements TTNativeExpressAd.ExpressAdInteractionListener{
        @Override
        public void onAdClicked(View view, int type) {
            EVHelper.sendDrawVideoEvent(4, null, null);
        }

        @Override
        public void onAdShow(View view, int type) {
            EVHelper.sendDrawVideoEvent(3, null, null);
        }

        @Override
        public void onRenderFail(View view, String msg, int code) {
            // The "render," prefix separates this failure from player errors; message "timeout"
            // with code 3 becomes "render,timeout,3", while a player error reads like "2,5".
            EVHelper.sendDrawVideoEvent(7, "render,"+msg+","+code, null);
        }

        @Override
        public void onRenderSuccess(View view, float width, float height) {

        }
    }

    /**
     * Draw video load listener sending 0 with the ad list or 1 with "code,message".
     */
    public static class CSJEvtDrawExpressAD extends DACSJDelegate.CSJBaseADData implements TTAdNative.NativeExpressAdListener{
        CSJEvtDrawExpressAD(int type) {
            super(type);
        }

        public void onError(int code, String message) {
            EVHelper.sendDrawVideoEvent(1, code+","+message, null);
        }

        public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
            EVHelper.sendDrawVideoEvent(0, null, list);
        }
    }

}
