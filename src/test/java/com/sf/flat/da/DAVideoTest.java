package com.sf.flat.da;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sf.flat.GameTestSupport;
import com.sf.flat.IWebView;
import com.sf.flat.JavaScriptSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Rewarded and full-screen videos (types 5, 6, 8, 9) through the page's D calls, on every source.
 */
@RunWith(RobolectricTestRunner.class)
public class DAVideoTest {

    @Test
    public void everySourcePreloadsAndPlaysVideosToTheirEnd() throws Exception {
        GameTestSupport.start();
        // 17 is switched on after the activity is bound, as the page does
        DAPage.call(0, "", "DenHongYi", true);
        // The sources the page gets from Dlist must be exactly those socialIsSupport lists under
        // "da".
        JSONArray list = new JSONObject(GameTestSupport.callbackData(lastAnswer("Dlist"))).getJSONArray("l");
        JavaScriptSupport page = (JavaScriptSupport) GameTestSupport.shadowWebView().getJavascriptInterface(IWebView.JS_INTERFACE);
        assertEquals(list.toString(), new JSONObject(page.socialIsSupport()).getJSONArray("da").toString());
        String placeId = new JSONObject().put("placeid", "p1").toString();
        // source, type preloaded then played, type played without a preload, param
        Object[][] plays = {
                {1, 5, 9, ""}, {8, 6, 8, placeId}, {12, 8, 6, ""}, {13, 9, 5, ""}, {17, 5, 8, ""}};
        for (Object[] p : plays) {
            int sid = (Integer) p[0];
            // Code ids are "70" plus the source, e.g. "708" for source 8. The play without a
            // preload uses a different code, e.g. "7081".
            String code = "70" + sid;
            assertTrue(list.toString(), list.toString().contains(String.valueOf(sid)));
            DAPage.call(0, "", "Dinit", sid, 10, -1);
            assertEquals("source " + sid, "loadSuccess", DAPage.call(100, "cbL", "Dpreload", sid, p[1], code, "cbL", p[3]));
            // start then close2 is what a video played to its end answers. Each play gets 2000 ms
            // of looper time for that.
            assertEquals("source " + sid, "start,close2", DAPage.call(2000, "cbP", "Dplay", sid, p[1], code, "cbP", p[3], 5));
            assertEquals("source " + sid, "start,close2", DAPage.call(2000, "cbQ", "Dplay", sid, p[2], code + "1", "cbQ", p[3], 5));
        }
        // the preloaded Pangle video is ready for a play, and gone once played
        DAPage.call(100, "", "Dpreload", 1, 6, "7019", "", "");
        // DisPreload answers ok while a preloaded video waits, and fail once it has been played.
        assertEquals("ok", new JSONObject(GameTestSupport.callbackData(lastAnswer("DisPreload", 1, 6, "7019"))).getString("r"));
        DAPage.call(2000, "", "Dplay", 1, 6, "7019", "", "", 5);
        assertEquals("fail", new JSONObject(GameTestSupport.callbackData(lastAnswer("DisPreload", 1, 6, "7019"))).getString("r"));
    }

    @Test
    public void unknownOrSwitchedOffSourcesAndEmptyCodesFail() throws Exception {
        GameTestSupport.start();
        // Source 99 is unknown. A preload answers loadFail, and a play answers close4.
        assertEquals("loadFail", DAPage.call(100, "cbU", "Dpreload", 99, 5, "7099", "cbU", ""));
        assertEquals("close4", DAPage.call(100, "cbU", "Dplay", 99, 5, "7099", "cbU", "", 5));
        DAPage.call(0, "", "DenHongYi", 0);
        assertEquals("close4", DAPage.call(100, "cbH", "Dplay", 17, 5, "7017", "cbH", "", 5));
        // a source given no code id is refused as its ad network would refuse it
        assertEquals("loadFail", DAPage.call(100, "cbE", "Dplay", 12, 5, "", "cbE", "", 5));
        // a refused splash leaves the splash free for the next one
        DAPage.call(0, "", "Dinit", 1, 10, -1);
        // A splash (type 4) with no code is refused with close4. The same source and type then
        // starts at once with a code.
        assertEquals("close4", DAPage.call(100, "cbS", "Dplay", 1, 4, "", "cbS", "", 5));
        assertEquals("start", DAPage.call(100, "cbS", "Dplay", 1, 4, "7014", "cbS", "", 5));
        assertEquals("loadFail", DAPage.call(100, "cbE", "Dpreload", 1, 5, "", "cbE", ""));
    }

    /** The page calls fn(args..., cb) and gets one answer at once. */
    private static String lastAnswer(String fn, Object... args) throws Exception {
        // The callback goes last, after the caller's arguments.
        Object[] all = new Object[args.length + 1];
        System.arraycopy(args, 0, all, 0, args.length);
        all[args.length] = "cbA";
        assertTrue(GameTestSupport.call(fn, all));
        String js = GameTestSupport.lastJs();
        assertTrue(js, js.startsWith("javascript:cbA("));
        return js;
    }
}
