/*
 * Receives the DAManager.onSplash result and, on a posted UI task, either plays the splash through
 * a SplashCallback or restores the hidden view. It also holds the click count and show delay that
 * SplashCallback fills in.
 */
package com.sf.flat;

import android.view.View;

import com.sf.flat.da.DAManager;
import com.sf.flat.support.utils.LogHelper;
import com.sf.flat.support.utils.UIKit;

class SplashListener implements DAManager.INetListener {
    final MainActivity activity;
    final int aid;
    final String code;
    final long playTS;
    int clkCnt;
    long showDS;
    SplashListener(MainActivity activity, int aid, String code, long playTS) {
        this.activity = activity;
        this.aid = aid;
        this.code = code;
        this.playTS = playTS;
        this.clkCnt = 0;
        this.showDS = 0;
    }
    @Override
    public void onComplete(boolean suc, int pid) {
        //ui线程
        UIKit.post(()-> {
            LogHelper.log("splash begin :" + pid);
            // A positive pid means a splash can play; zero or below clears mSplashObj and restores
            // the view, whatever suc says.
            if (pid > 0) {
                DAManager.getInstance().play(aid, 4, code,
                        new SplashCallback(this, playTS, pid), null, pid);
            } else {
                activity.mSplashObj = null;
                if (activity.mLoadingView != null) {
                    activity.mLoadingView.setVisibility(View.VISIBLE);
                } else if (activity.mWebView != null) {
                    activity.mWebView.setVisibility(View.VISIBLE);
                }
            }
        });

    }
}
