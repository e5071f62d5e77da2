/*
 * Tracks one playing splash for MainActivity and DAManager. It records the delay until playback
 * starts and the click count on the shared SplashListener; on close it shows the overlay or web
 * view and reports the totals.
 */
package com.sf.flat;

import android.view.View;

import com.sf.flat.da.DAManager;

import org.json.JSONObject;

class SplashCallback extends MainActivity.BaseDaCallback {
    final SplashListener listener;
    final long playTS;
    final int pid;

    SplashCallback(SplashListener listener, long playTS, int pid) {
        this.listener = listener;
        this.playTS = playTS;
        this.pid = pid;
    }

    @Override
    public void onStartPlay() {
        listener.showDS = System.currentTimeMillis() - playTS;
    }

    @Override
    public void onClose(int reason, String info, JSONObject extra) {
        listener.activity.mSplashObj = null;
        if (listener.activity.mLoadingView != null) {
            listener.activity.mLoadingView.setVisibility(View.VISIBLE);
        } else if (listener.activity.mWebView != null) {
            listener.activity.mWebView.setVisibility(View.VISIBLE);
        }
        // Both durations are milliseconds since playTS, which was taken just before onSplash.
        DAManager.getInstance().onSplashEnd(pid, reason, listener.clkCnt, info, listener.showDS,
                System.currentTimeMillis() - playTS);
    }

    @Override
    public void onClick() {
        listener.clkCnt += 1;
    }
}
