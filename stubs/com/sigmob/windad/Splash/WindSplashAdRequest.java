/*
 * Stand-in for the Sigmob ad SDK (com.sigmob.windad; not served by Maven Central).
 * WindSplashAdRequest: the placement a splash is fetched for and whether the splash hides itself;
 * how long the fetch may take is not kept (the stand-in's fetch is immediate, so it never runs
 * out).
 */
package com.sigmob.windad.Splash;

import java.util.Map;

public class WindSplashAdRequest {
    final String placementId;
    boolean disableAutoHideAd;

    public WindSplashAdRequest(String placementId, String userId, Map<String, Object> options) {
        this.placementId = placementId;
    }

    public void setDisableAutoHideAd(boolean disableAutoHideAd) {
        this.disableAutoHideAd = disableAutoHideAd;
    }

    public void setFetchDelay(int fetchDelay) {
    }
}
