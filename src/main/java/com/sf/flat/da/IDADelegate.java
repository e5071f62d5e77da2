/*
 * Contract each DA source implements so DAManager can route calls by sid: init or reInit before
 * preload and play, bindActivity to share the banner container, and closePlay and closeDraw to end
 * display.
 */
package com.sf.flat.da;

import android.content.Context;
import android.view.ViewGroup;

import com.sf.flat.MainActivity;
import com.sf.flat.da.callback.IDaCallback;

public interface IDADelegate {
    void init(Context act, int preloadTimeoutSec, int preloadExpireSec);
    boolean hasInited();
    void updateParams(int preloadTimeoutSec, int preloadExpireSec);
    void reInit(Context act);
    void bindActivity(MainActivity act, ViewGroup viewGroup);
    boolean isPreloaded(int type, String name);
    void preload(int type, String name, IDaCallback iDaCallback, String arg);
    void play(int type, String name, IDaCallback iDaCallback,String arg, int option);
    void closePlay();
    void closeDraw();
}
