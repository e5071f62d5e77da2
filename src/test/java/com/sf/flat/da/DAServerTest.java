/*
 * Tests the shell's exchanges with the DA server, using a loopback HttpServer on port 9500 under
 * /das/. The server records each request's path and body in a queue and answers with the current
 * status and reply. restartWithSplash stores a session and a booked splash through the page
 * interface, then destroys the activity and starts it again, and request polls the queue for a
 * given path while the looper runs. The tests read the splash request and its end report, the
 * loading view coming back when the server gives no usable splash, and click and download events
 * that carry the session.
 */
package com.sf.flat.da;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.View;

import com.ga.flat.LoadingView;
import com.sf.flat.GameTestSupport;
import com.sf.flat.IWebView;
import com.sf.flat.JavaScriptSupport;
import com.sf.flat.MainActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The DA server's part: the splash a page books for the next start, and ad events. The server is
 * a loopback one on the plain-http port; the JVM's hosts file (src/test/resources/hosts) points
 * the code's own DA host at it.
 */
@RunWith(RobolectricTestRunner.class)
public class DAServerTest {

    private HttpServer server;
    /**
     * Filled by the server thread once each response is sent, and read by request on the test
     * thread.
     */
    private final BlockingQueue<String[]> requests = new LinkedBlockingQueue<>();
    /**
     * volatile because tests change status and reply while the server thread reads them.
     */
    private volatile int status = 200;
    private volatile String reply = "{}";

    @Before
    public void serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 9500), 0);
        server.createContext("/das/", ex -> {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) != -1; ) {
                body.write(buf, 0, n);
            }
            byte[] out = reply.getBytes("UTF-8");
            // A non-200 status sends no body (length -1).
            ex.sendResponseHeaders(status, status == 200 ? out.length : -1);
            if (status == 200) {
                ex.getResponseBody().write(out);
            }
            ex.close();
            // Recorded after the exchange is closed, so the app already has its reply by the time
            // the test sees the request.
            requests.add(new String[]{ex.getRequestURI().getPath(), body.toString("UTF-8")});
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void bookedSplashIsAskedForPlayedAndReported() throws Exception {
        // The server answers {"p":7}; the start asks at a/b/ and later reports at a/e/.
        restartWithSplash("{\"p\":7}");
        JSONObject ask = request("a/b/");
        // as, ac and pak carry the booked aid 12, cid 3 and code 7200, and sid is the stored
        // session S7.
        assertEquals(12, ask.getInt("as"));
        assertEquals(3, ask.getInt("ac"));
        assertEquals("7200", ask.getString("pak"));
        assertEquals("S7", ask.getString("sid"));
        JSONObject end = request("a/e/");
        // The p from the reply is echoed in the end report, with s equal to 2 on this path.
        assertEquals(7, end.getInt("p"));
        assertEquals(2, end.getInt("s"));
        assertEquals("S7", end.getString("sid"));
    }

    @Test
    public void splashRefusedByServerShowsLoadingAgain() throws Exception {
        // Both an empty JSON reply with 200 and a 500 give no splash to play.
        for (int code : new int[]{200, 500}) {
            status = code;
            MainActivity act = restartWithSplash("{}");
            request("a/b/");
            LoadingView loading = find(act.getWindow().getDecorView());
            // Up to 50 rounds of 20 ms real sleep and 100 ms of looper time while waiting for the
            // loading view to become visible again.
            for (int i = 0; i < 50 && loading.getVisibility() != View.VISIBLE; i++) {
                Thread.sleep(20);
                GameTestSupport.idle(100);
            }
            assertEquals("reply " + code, View.VISIBLE, loading.getVisibility());
        }
    }

    @Test
    public void adClickAndDownloadReachServerWithSession() throws Exception {
        MainActivity act = GameTestSupport.start();
        // The session is set before the play, and every event request must carry it.
        page().setProperty("game.fps", "60");
        page().setProperty("prop.da.session", "S9");
        List<View> before = DAPage.views(act);
        // The last Dplay argument, 42, comes back as p in the click event.
        String banner = "{\"iw\":320,\"ih\":50,\"it\":0,\"pos\":1,\"ce\":false}";
        assertEquals("start", DAPage.call(100, "cbEv", "Dplay", 1, 2, "7202", "cbEv", banner, 42));
        View ad = null;
        for (View v : DAPage.added(act, before)) {
            // Takes as the ad the first added view, in parent-before-child order, that has a click
            // listener.
            if (ad == null && v.hasOnClickListeners()) {
                ad = v;
            }
        }
        // One click makes two a/ue/ requests in turn: a click event with t 1, then a download
        // event with t 3.
        ad.performClick();
        JSONObject click = request("a/ue/");
        JSONObject download = request("a/ue/");
        assertEquals("S9", click.getString("sid"));
        assertEquals("S9", download.getString("sid"));
        JSONObject clickEvent = click.getJSONArray("e").getJSONObject(0);
        assertEquals(42, clickEvent.getInt("p"));
        assertEquals(1, clickEvent.getInt("t"));
        assertEquals(3, download.getJSONArray("e").getJSONObject(0).getInt("t"));
        assertEquals("close2", DAPage.call(100, "cbEv", "DclosePlay"));
    }

    private static JavaScriptSupport page() {
        return (JavaScriptSupport) GameTestSupport.shadowWebView().getJavascriptInterface(IWebView.JS_INTERFACE);
    }

    /** The page books a Sigmob splash; the app is started again with the server's reply set. */
    private MainActivity restartWithSplash(String splashReply) throws Exception {
        // The first start is only used to store properties through the page interface.
        GameTestSupport.start();
        page().setProperty("game.fps", "60");
        page().setProperty("prop.da.session", "S7");
        page().setProperty("cmd.da.nextSplash", "{\"aid\":12,\"cid\":3,\"code\":\"7200\"}");
        reply = splashReply;
        // The first activity is destroyed before the second start, which acts on the booked
        // splash.
        GameTestSupport.controller.pause().stop().destroy();
        return GameTestSupport.start();
    }

    /** The next request to path, waiting while the app's main looper runs on. */
    private JSONObject request(String path) throws Exception {
        // Requests to other paths are taken from the queue and dropped. Each round waits 50 ms and
        // then idles 100 ms, for at most 100 rounds.
        for (int i = 0; i < 100; i++) {
            String[] r = requests.poll(50, TimeUnit.MILLISECONDS);
            if (r != null && r[0].equals("/das/" + path)) {
                return new JSONObject(r[1]);
            }
            GameTestSupport.idle(100);
        }
        // fail throws, so the return only ends the method formally.
        fail("no request to " + path);
        return null;
    }

    /**
     * Depth-first search for the first LoadingView at or under v, or null if there is none.
     */
    private static LoadingView find(View v) {
        if (v instanceof LoadingView) {
            return (LoadingView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                LoadingView found = find(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
