/*
 * Stand-in for the Sigmob ad SDK (com.sigmob.windad; not served by Maven Central).
 * WindAds: the shared SDK object; starting it keeps nothing. Nothing is sent anywhere.
 */
package com.sigmob.windad;

import android.content.Context;

public class WindAds {
    private static final WindAds sAds = new WindAds();

    private WindAds() {
    }

    public static WindAds sharedAds() {
        return sAds;
    }

    public void startWithOptions(Context context, WindAdOptions options) {
    }
}
