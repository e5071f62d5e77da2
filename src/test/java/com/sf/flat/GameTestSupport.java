package com.sf.flat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;


import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

/**
 * Starts MainActivity as Robolectric starts it from the manifest and delivers the page's calls
 * through the web view client that the web view installed, as the web view would.
 */
public class GameTestSupport {

    /**
     * Set by start so tests can pause and resume the same activity; being static, it holds only
     * the latest start.
     */
    public static ActivityController<MainActivity> controller;

    /** Starts the app with the storage permissions granted and runs past X5's 10 s fallback. */
    public static MainActivity start() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before setup so MainActivity does not hold its start for the permission prompt.
        shadowOf(app).grantPermissions(MainActivity.PERMISSIONS_STORAGE);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(11000);
        return controller.get();
    }

    /** Runs the main looper for the given time. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The system WebView that runs the page: an XWebView's own view once a start chose X5. */
    public static WebView webView() {
        IWebView web = MainActivity.getMainActivity().mWebView;
        // An XWebView is not itself a WebView; its getView gives the system view that the shadows
        // act on.
        return (WebView) (web instanceof WebView ? web : ((com.tencent.smtt.sdk.WebView) web).getView());
    }

    public static ShadowWebView shadowWebView() {
        return shadowOf(webView());
    }

    /** The page reports its load progress, as the web view's chrome client would hear it. */
    public static void pageProgress(int percent) {
        shadowWebView().getWebChromeClient().onProgressChanged(webView(), percent);
        // 100 ms lets the main-thread work the callback posted run before the test asserts.
        idle(100);
    }

    /** The page calls the shell: {"functionName":fn,"arguments":[args]} behind the bridge header. */
    public static boolean call(String fn, Object... args) throws Exception {
        JSONObject body = new JSONObject();
        body.put("functionName", fn);
        JSONArray array = new JSONArray();
        for (Object a : args) {
            array.put(a);
        }
        body.put("arguments", array);
        return navigate(JavaScriptSupport.SFHEADER + ":" + body);
    }

    /** The web view asks its client whether it handles a navigation to url. */
    public static boolean navigate(String url) {
        boolean handled = shadowWebView().getWebViewClient().shouldOverrideUrlLoading(webView(), url);
        // 100 ms lets the main-thread work the call posted run before the test asserts.
        idle(100);
        return handled;
    }

    /** The last javascript: URL loaded into the page. */
    public static String lastJs() {
        return shadowWebView().getLastLoadedUrl();
    }

    /** The data a javascript: callback URL carries, decoded from its $B64$ form. */
    public static String callbackData(String jsUrl) {
        // The quote before $B64$ opens the argument.
        int start = jsUrl.indexOf("'$B64$");
        if (start < 0) {
            return null;
        }
        // start + 6 skips the quote and the five characters of $B64$; the data ends at the last
        // single quote, which base64 never contains.
        String b64 = jsUrl.substring(start + 6, jsUrl.lastIndexOf('\''));
        return new String(Base64.decode(b64, Base64.NO_WRAP));
    }
}
