/*
 * Stand-in for the HY (hyadxopensdk) ad SDK (com.hytt.hyadxopensdk; not served by Maven Central).
 * HyAdXOpenSdk: the one SDK object; init keeps nothing. Nothing is sent anywhere.
 */
package com.hytt.hyadxopensdk;

import android.content.Context;

public class HyAdXOpenSdk {
    private static final HyAdXOpenSdk sInstance = new HyAdXOpenSdk();

    private HyAdXOpenSdk() {
    }

    public static HyAdXOpenSdk getInstance() {
        return sInstance;
    }

    public void init(Context context, String appId) {
    }
}
