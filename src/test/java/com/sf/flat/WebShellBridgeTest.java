/*
 * Checks MainActivity's page-to-shell bridge. Each G call goes through GameTestSupport.call, and
 * its effect is read back from the last URL or script the web view loaded, from dialogs, from the
 * activity's state or from a loopback server. setUp starts a fresh activity for each test, and
 * click presses a dialog button, lets the looper run and asserts that the dialog closed. The tests
 * also cover malformed or unknown calls, plain URLs left to the web view, the back key, and the
 * JavaScript interface's properties, which are kept in shared preferences.
 */
package com.sf.flat;

import static com.sf.flat.GameTestSupport.call;
import static com.sf.flat.GameTestSupport.callbackData;
import static com.sf.flat.GameTestSupport.idle;
import static com.sf.flat.GameTestSupport.lastJs;
import static com.sf.flat.GameTestSupport.navigate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WebShellBridgeTest {

    private static final String HOME = "file:///android_asset/app/index.html";
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = GameTestSupport.start();
    }

    /**
     * Asserts that the newest dialog is showing, presses the button and idles 100 ms so the click
     * is handled. The dialog is returned so a caller can compare it with later ones.
     */
    private static AlertDialog click(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(which).performClick();
        idle(100);
        assertFalse(dialog.isShowing());
        return dialog;
    }

    @Test
    public void restartReloadsHomeAndExitFinishes() throws Exception {
        // Loads a script first. Restart mode 1 leaves it as the last load, while mode 2 loads HOME
        // and clears the history.
        activity.loadURLCommon("javascript:x()");
        assertTrue(call("Grestart", 1));
        assertEquals("javascript:x()", lastJs());
        assertTrue(call("Grestart", 2));
        assertEquals(HOME, lastJs());
        assertTrue(GameTestSupport.shadowWebView().wasClearHistoryCalled());

        // Gexit finishes the activity.
        assertTrue(call("Gexit"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadErrShowsMessageAndRetryCallsPage() throws Exception {
        // An empty message selects the built-in network-error text.
        assertTrue(call("GloadErr", "onRetry", ""));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("当前网络不可用，请确认是否连接了可用的Wifi或移动网络，再点击重试~~",
                shadowOf(dialog).getMessage().toString());
        // Retry calls the named page function with no arguments.
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("javascript:onRetry()", lastJs());

        // A given message is percent-decoded: %20 becomes a space while + is kept, so no%20net+1
        // is shown as "no net+1".
        call("GloadErr", "onRetry", "no%20net+1");
        assertEquals("no net+1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void showDialogAnswersOkOrCancelAndNeedsContentAndOk() throws Exception {
        // Title and content are decoded the same way; the last two arguments are the labels of the
        // OK and cancel buttons.
        call("GshowDialog", "onAsk", "Up%20date", "New%20version%21", "Yes", "No");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Up date", shadowOf(dialog).getTitle().toString());
        assertEquals("New version!", shadowOf(dialog).getMessage().toString());
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(lastJs().startsWith("javascript:onAsk("));
        // callbackData takes out the JSON passed to onAsk: r is ok for the positive button and
        // cancel for the negative one.
        assertEquals("{\"r\":\"ok\"}", callbackData(lastJs()));

        call("GshowDialog", "onAsk", "t", "c", "Yes", "No");
        AlertDialog shown = click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("{\"r\":\"cancel\"}", callbackData(lastJs()));

        // Empty content or an empty OK label opens no new dialog, though the call still reports it
        // was handled; the latest dialog is still the one closed above.
        assertTrue(call("GshowDialog", "onAsk", "t", "", "Yes", "No"));
        assertTrue(call("GshowDialog", "onAsk", "t", "c", "", "No"));
        assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void appUploadEventPostsToTheGivenUrl() throws Exception {
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ev", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            received.add(exchange.getRequestMethod() + " " + body.toString("UTF-8"));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ev";
            // The arguments are the target URL, the event name and an ext string sent inside the
            // body.
            assertTrue(call("GappUploadEvent", url, "level_up", "{\"lv\":3}"));
            String request = null;
            // Up to 100 rounds: each idles the looper 10 ms, then waits up to 100 ms for the
            // server thread to queue the request.
            for (int i = 0; i < 100 && request == null; i++) {
                idle(10);
                request = received.poll(100, TimeUnit.MILLISECONDS);
            }
            assertNotNull(request);
            assertTrue(request, request.startsWith("POST "));
            // Strips "POST ", five characters, leaving the JSON body.
            JSONObject body = new JSONObject(request.substring(5));
            assertEquals("level_up", body.getString("event"));
            // ext arrives as the same string, not as a nested object.
            assertEquals("{\"lv\":3}", body.getString("ext"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void backKeyCallsPageOnBack() {
        activity.onBackPressed();
        idle(100);
        // The back key is passed to the page as _$CB$onBack with no arguments.
        assertEquals("javascript:_$CB$onBack()", lastJs());
    }

    @Test
    public void badCallsAreSwallowedAndOtherUrlsLeftToWebView() throws Exception {
        // Bad JSON after the header, or the header alone, is still reported as handled.
        assertTrue(navigate(JavaScriptSupport.SFHEADER + ":{not json"));
        assertTrue(navigate(JavaScriptSupport.SFHEADER));
        assertTrue(call("Gnothing"));
        // Unknown function names are reported as handled too.
        assertTrue(call("Znothing", 1));
        // A plain file URL is not overridden, so the web view loads it itself and the last load
        // recorded stays HOME.
        assertFalse(navigate("file:///android_asset/app/next.html"));
        assertEquals(HOME, lastJs());
    }

    @Test
    public void pageReadsAndWritesPropertiesThroughInterface() throws Exception {
        // The object registered under JS_INTERFACE is the same instance that
        // JavaScriptSupport.get() returns.
        JavaScriptSupport js = (JavaScriptSupport) GameTestSupport.shadowWebView()
                .getJavascriptInterface(IWebView.JS_INTERFACE);
        assertSame(JavaScriptSupport.get(), js);
        js.setProperty("web.test.key", "v1");
        assertEquals("v1", js.getProperty("web.test.key"));
        // Properties are stored under the same key in the JSlocalStorage shared preferences.
        assertEquals("v1", activity.getSharedPreferences("JSlocalStorage", 0).getString("web.test.key", null));
        // socialIsSupport answers JSON with shellUpdate set to 1.
        assertEquals(1, new JSONObject(js.socialIsSupport()).getInt("shellUpdate"));
    }
}
