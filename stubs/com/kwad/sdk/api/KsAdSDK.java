/*
 * Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api; not served by Maven Central).
 * KsAdSDK: init keeps the app's config; loads then answer on the main looper from this machine
 * alone, and fail while the SDK has no app id.
 */
package com.kwad.sdk.api;

import android.content.Context;

public class KsAdSDK {
    static SdkConfig sConfig;
    private static final KsLoadManager sLoadManager = new KsLoadManager();

    public static void init(Context context, SdkConfig config) {
        sConfig = config;
    }

    public static String getSDKVersion() {
        // Fixed here; the Kuaishou SDK reports its own version.
        return "1.0.0.0";
    }

    public static KsLoadManager getLoadManager() {
        return sLoadManager;
    }
}
