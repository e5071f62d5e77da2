/*
 * Shows and closes each of the three ad types through DAPage.call. Each test reads what the page's
 * callback heard and which views were added to the window, compared with a snapshot taken after
 * Dinit. A play answers start and a close answers close2, while params missing a key the type
 * needs answer close8 without a start.
 */
package com.sf.flat.da;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.sf.flat.GameTestSupport;
import com.sf.flat.MainActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Banner (2), native express (10) and interstitial (3) ads of source 1, placed by the page's
 * params.
 */
@RunWith(RobolectricTestRunner.class)
public class DABannerTest {

    @Test
    public void bannerExpressAndInterstitialShowAndClose() throws Exception {
        MainActivity act = GameTestSupport.start();
        // Dinit for source 1; the view list taken after it is the baseline that added compares
        // against.
        DAPage.call(0, "", "Dinit", 1, 10, -1);
        List<View> before = DAPage.views(act);

        // All five banner keys are present here; the close8 case below drops it, pos and ce.
        String banner = new JSONObject("{\"iw\":320,\"ih\":50,\"it\":30,\"pos\":0,\"ce\":true}").toString();
        assertEquals("start", DAPage.call(100, "cbB", "Dplay", 1, 2, "7102", "cbB", banner, 3));
        List<View> shown = DAPage.added(act, before);
        assertFalse(shown.isEmpty());
        assertTrue(shown.get(0).isShown());
        assertEquals("close2", DAPage.call(100, "cbB", "DclosePlay"));
        assertTrue(DAPage.added(act, before).isEmpty());

        String place = new JSONObject("{\"x\":10,\"y\":20,\"w\":200,\"h\":100}").toString();
        // Native express takes x, y, w and h; a preload answers loadSuccess before the play.
        assertEquals("loadSuccess", DAPage.call(100, "cbX", "Dpreload", 1, 10, "7110", "cbX", place));
        assertEquals("start", DAPage.call(100, "cbX", "Dplay", 1, 10, "7110", "cbX", place, 3));
        assertFalse(DAPage.added(act, before).isEmpty());
        assertEquals("close2", DAPage.call(100, "cbX", "DclosePlay"));
        assertTrue(DAPage.added(act, before).isEmpty());

        // the interstitial opens a window of its own; the player closing it closes the ad
        assertEquals("start", DAPage.call(100, "cbI", "Dplay", 1, 3, "7103", "cbI", "{\"w\":300}", 3));
        Dialog window = ShadowDialog.getLatestDialog();
        assertTrue(window.isShowing());
        window.dismiss();
        // A null fn only runs the looper, picking up the close2 caused by dismissing the window.
        assertEquals("close2", DAPage.call(100, "cbI", null));

        // a param missing from the page's JSON closes the play at once
        assertEquals("close8", DAPage.call(100, "cbM", "Dplay", 1, 2, "7104", "cbM", "{\"iw\":320,\"ih\":50}", 3));
        assertEquals("close8", DAPage.call(100, "cbN", "Dplay", 1, 10, "7105", "cbN", "{\"x\":1}", 3));
    }
}
