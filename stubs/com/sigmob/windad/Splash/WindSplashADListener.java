/*
 * Stand-in for the Sigmob ad SDK (com.sigmob.windad; not served by Maven Central).
 * WindSplashADListener: what a splash reports.
 */
package com.sigmob.windad.Splash;

import com.sigmob.windad.WindAdError;

public interface WindSplashADListener {
    void onSplashAdSuccessPresentScreen();

    void onSplashAdFailToPresent(WindAdError error, String placementId);

    void onSplashAdClicked();

    void onSplashClosed();
}
