/*
 * Sets up XFramework with this application when the process starts, before any activity runs.
 */
package com.sf.flat;

import android.app.Application;

import com.sf.flat.support.utils.XFramework;

public class GameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        XFramework.initialize(this);
    }
}
