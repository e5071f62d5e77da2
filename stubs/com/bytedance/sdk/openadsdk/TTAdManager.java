/*
 * Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk; not served by Maven Central).
 * TTAdManager: hands out the ad loader and tells the stand-in's version.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    /** Four dot-separated numbers, as callers parse it. */
    private static final String SDK_VERSION = "1.0.0.0";

    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }

    public String getSDKVersion() {
        return SDK_VERSION;
    }

    /** The stand-in reads no phone state and writes no files, so it needs no permission to ask for. */
    public void requestPermissionIfNecessary(Context context) {
    }
}
