/*
 * Delegate that loads and shows reward videos through HyAdXOpenSdk and reports the outcome to
 * IDaCallback. preload caches a loading or loaded ad per codeId in a map. play takes the cached ad
 * out and shows it at once if ready, waits for it if it is still loading, or starts a fresh load
 * that shows on fill. Every load arms a handler timeout keyed on the ad object. SDK callbacks pass
 * results to playCB when a play is pending and to preloadCB otherwise. bindActivity must run
 * before any load, because the SDK ad is created with mActivity.
 */
package com.sf.flat.da;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.hytt.hyadxopensdk.HyAdXOpenSdk;
import com.hytt.hyadxopensdk.hyadxopenad.HyAdXOpenMotivateVideoAd;
import com.hytt.hyadxopensdk.interfoot.HyAdXOpenListener;
import com.sf.flat.MainActivity;
import com.sf.flat.da.callback.IDaCallback;
import com.sf.flat.support.utils.LogHelper;
import com.sf.flat.support.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class DAHYDelegate extends DABaseDelegate {
    private boolean inited=false;
    private MainActivity mActivity;

    /**
     * Holds at most one ad per codeId; play removes the entry, so a preloaded ad is shown once.
     */
    private Map<String, HYBaseAD> mMapLoadedVideo=new HashMap<>();

    public DAHYDelegate() {

    }

    private static void log(String text){
        LogHelper.log("[da] hy "+text);
    }

    @Override
    public void init(Context ctx, int preloadTimeoutSec,int preloadExpireSec) {
        super.init(ctx, preloadTimeoutSec,preloadExpireSec);
        // Reads the app id from the application context through Utils.getString before the SDK is
        // initialized.
        String appId=Utils.getString(ctx.getApplicationContext(),"hongyiAppId");
        log("init:"+appId);
        HyAdXOpenSdk.getInstance().init(ctx,appId);
        inited=true;
    }

    @Override
    public boolean hasInited() {
        return inited;
    }

    @Override
    public void bindActivity(MainActivity act, ViewGroup vg) {
        mActivity=act;
    }

    /**
     * A cached ad that has not expired is reused: if ready, success is reported at once; if still
     * loading, the new callback replaces any earlier one, so only the latest caller hears the
     * result. Otherwise the entry (missing, expired, or failed) is replaced by a fresh load.
     */
    private void _preloadVideo(int type,String codeId, IDaCallback callback){
        HYBaseAD tmpAD=mMapLoadedVideo.get(codeId);
        if(tmpAD!=null && !tmpAD.isExpired(preloadExpireSec)) {
            if (tmpAD.bReady) {
                callback.onLoadSuccess();
                return;
            } else if(tmpAD.bLoading){
                tmpAD.preloadCB=callback;
                log("hit reload, skip");
                return;
            }
        }
        // Only reward types reach here, so a new ad is always created; type 8 marks landscape.
        if(type== 5 || type== 8){
            tmpAD=new HYRewardAD();
            tmpAD.bLandscape=type== 8;
        }
        tmpAD.codeId=codeId;
        tmpAD.preloadCB=callback;
        tmpAD.preload();
        mMapLoadedVideo.put(tmpAD.codeId,tmpAD);
    }

    @Override
    public void preload(int type,String codeId, IDaCallback callback, String extra) {
        // Only types 5 and 8 are handled; any other type fails at once with "not support".
        if(type== 5 || type== 8) {
            _preloadVideo(type,codeId, callback);
        } else {
            callback.onLoadFail("not support");
        }
    }


    private void _playVideo(int type,String codeId,IDaCallback callback,int pid){
        // Removing the entry means a second play of the same codeId starts a new load instead of
        // reusing a shown ad.
        HYBaseAD tmpAD= mMapLoadedVideo.remove(codeId);
        if(tmpAD==null && (type== 5 || type== 8)){
            tmpAD=new HYRewardAD();
        }
        tmpAD.codeId=codeId;
        tmpAD.playCB =callback;
        // Clearing preloadCB sends all later results to the play callback only, so an earlier
        // preload caller gets no answer.
        tmpAD.preloadCB =null;
        tmpAD.pid=pid;
        // Since play accepts only 5 and 8, landscape ends up true only for 8.
        tmpAD.bLandscape=type== 9 || type== 8;

        if(tmpAD.bReady){
            tmpAD.play();
        } else if(tmpAD.bLoading){
            log("hit reload, do nothing");
        } else {
            tmpAD.preload();
        }
    }


    @Override
    public void play(int type,String codeId, IDaCallback callback, String extra, int pid) {
        if(type== 5 || type== 8) {
            _playVideo(type,codeId, callback,pid);
        } else {
            // Unsupported types close immediately with state 8, the same state used for a play in
            // the wrong state.
            callback.onClose(8,"not support",null);
        }
    }

    @Override
    public void closeDraw() {

    }

    @Override
    public void closePlay() {

    }

    @Override
    public boolean isPreloaded(int type, String codeId) {
        return false;
    }

    private static class HYBaseAD extends DABaseData{
        String errMsg = "";
    }

    private class HYRewardAD extends HYBaseAD implements HyAdXOpenListener {
        private HyAdXOpenMotivateVideoAd hyObj;

        @Override
        void preload() {
            bLoading =true;
            bReady =false;
            // loadTs feeds isExpired; with preloadExpireSec 30, a ready ad older than 30000 ms is
            // reloaded on the next preload.
            loadTs=System.currentTimeMillis();
            hyObj=new HyAdXOpenMotivateVideoAd(mActivity,codeId,this);
            // The timeout acts only if the load is still pending; callbacks that already fired
            // cleared bLoading, so a late timer does nothing. A new load drops the earlier timer.
            DAManager.getInstance().getHandler().removeCallbacksAndMessages(this);
            DAManager.getInstance().getHandler().postAtTime(()->{
                if(bLoading){
                    bLoading =false;
                    bReady =false;
                    if(playCB!=null){
                        log("reward timeout playing:"+codeId);
                        // A waiting play is closed with state 5; a plain preload fails with
                        // "timeout".
                        playCB.onClose(5,"",null);
                        playCB =null;
                        preloadCB =null;
                    } else if(preloadCB!=null){
                        log("reward timeout preload:"+codeId);
                        preloadCB.onLoadFail("timeout");
                        preloadCB =null;
                    }
                }
            },this,SystemClock.uptimeMillis()+preloadTimeoutSec*1000);
            hyObj.load();
        }

        @Override
        void play(){
            if(playCB!=null) {
                // Closes with state 8 and "err state" if show was requested before the ad was
                // filled.
                if(!bReady){
                    playCB.onClose(8,"err state",null);
                    playCB =null;
                    return;
                }
                hyObj.show();
            }
        }

        @Override
        public void onAdFill(int code, String msg, View view) {
            log(codeId+" reward onAdFill "+code+" "+msg);
            bLoading =false;
            bReady =true;
            // A pending play shows immediately; otherwise the preload caller is told, and the ad
            // is put back under its codeId so a later play finds it ready.
            if(playCB!=null) {
                play();
            } else if(preloadCB!=null){
                preloadCB.onLoadSuccess();
                preloadCB =null;
                mMapLoadedVideo.put(codeId,this);
            }

        }

        @Override
        public void onAdShow(int code, String msg) {
            log(codeId+" reward onAdShow "+code+" "+msg);
            // bShow makes onStartPlay fire once, even if the SDK reports the show more than once.
            if(!bShow) {
                bShow = true;
                if(playCB!=null){
                    playCB.onStartPlay();
                }
            }
        }

        @Override
        public void onAdClick(int code, String msg) {
            log(codeId+" reward onAdClick "+code+" "+msg);
            // The click is reported to DAManager under the play's pid before the caller is
            // notified.
            DAManager.getInstance().onEvent(pid,1,null);
            if(playCB!=null){
                playCB.onClick();
            }
        }

        @Override
        public void onAdClose(int code, String msg) {
            log(codeId+" reward onAdClose:"+code+" "+msg);
            if(playCB!=null){
                // 2: watched to the end, 7: shown but closed early, 4: closed before showing
                int state=bComplete?2:bShow?7:4;
                playCB.onClose(state,errMsg,null);
                playCB =null;
            }
        }

        @Override
        public void onAdFailed(int code, String msg) {
            log(codeId+" reward onAdFailed "+code+" "+msg);
            // Load failures go to whichever callback is pending; a pending play receives
            // onLoadFail rather than onClose.
            bReady =false;
            bLoading =false;
            if(playCB!=null){
                playCB.onLoadFail(msg);
                playCB =null;
            } else if(preloadCB!=null){
                preloadCB.onLoadFail(msg);
                preloadCB =null;
            }
        }

        @Override
        public void onVideoDownloadSuccess(int code, String msg) {
            log(codeId+" reward load "+code+" "+msg);
        }

        @Override
        public void onVideoDownloadFailed(int code, String msg) {
            log(codeId+" reward load err:"+code+" "+msg);
            // A failed video download ends the load the same way onAdFailed does.
            bReady =false;
            bLoading =false;
            if(playCB!=null){
                playCB.onLoadFail(msg);
                playCB =null;
            } else if(preloadCB!=null){
                preloadCB.onLoadFail(msg);
                preloadCB =null;
            }
        }

        @Override
        public void onVideoPlayStart(int code, String msg) {
            log(codeId+" reward start "+code+" "+msg);
        }

        @Override
        public void onVideoPlayEnd(int code, String msg) {
            log(codeId+" reward end "+code+" "+msg);
            // bComplete is what lets onAdClose report state 2.
            bComplete =true;
        }
    }
}
