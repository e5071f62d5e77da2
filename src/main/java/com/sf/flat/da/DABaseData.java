package com.sf.flat.da;

import com.sf.flat.da.callback.IDaCallback;

/**
 * Shared load/play state for one ad slot; the delegates here flip bLoading, bReady, bShow and
 * bComplete from SDK callbacks and read them to decide whether to play, wait or reload.
 */
public class DABaseData {
    boolean bReady = false;
    boolean bLoading = false;
    boolean bShow = false;
    boolean bComplete = false;
    boolean bCancel = false;
    boolean bLandscape = false;

    int pid;
    String codeId;
    String placementId;
    IDaCallback preloadCB,playCB;
    long loadTs;

    /**
     * A non-positive expireSec means a loaded ad never expires; otherwise 30 means anything loaded
     * more than 30000 ms ago counts as stale.
     */
    boolean isExpired(int expireSec){
        if(expireSec>0){
            if(System.currentTimeMillis()-loadTs>expireSec*1000) {
                return true;
            }
        }
        return false;
    }

    void preload(int preloadTimeoutSec,int preloadExpireSec){

    }

    void play(){

    }

    void preload(){

    }

}
