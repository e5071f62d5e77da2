/*
 * Drives the page's update, promotion and launch calls through GameTestSupport.call against a
 * loopback HttpServer that serves a two-entry zip, a small apk body and a path that answers 404.
 * setUp clears FileProvider's static cache, builds the zip in memory, registers each path with a
 * hit counter and starts the server on a free port, so tests can count download attempts through
 * hits. Downloads finish on other threads, so await polls a condition while sleeping and idling
 * the looper, and started drains the application's started-activity queue until a matching intent
 * appears. assertInstaller checks the install intent's content URI, type and read-grant flag, and
 * the apk file written under UpdateHelper.getApkDir().
 */
package com.sf.flat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The page's G update, hutuiAct and launch commands against a loopback HTTP server.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateHelperTest {

    /**
     * The bundled home page; getHomePath returns it unchanged until a home zip has been unpacked.
     */
    private static final String OLD_HOME = "file:///android_asset/app/index.html";
    private static final String APK_TYPE = "application/vnd.android.package-archive";
    /**
     * Body served at /app.apk; assertInstaller compares the saved apk file's contents against
     * these bytes.
     */
    private static final byte[] APK = "apk-bytes".getBytes();

    private HttpServer server;
    private String base;
    /**
     * Request count per served path. serve puts each key before its context is created, so a
     * handler never looks up a missing key. The concurrent types are needed because the server's
     * thread increments the counts while the test thread reads them.
     */
    private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps each authority's root statically; each test has a new files folder
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The zip holds index.html at its root and js/game.js in a subfolder, so the home test can
        // check both a top-level page and a nested file after unpacking.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("index.html"));
            out.write("<h1>new home</h1>".getBytes());
            out.putNextEntry(new ZipEntry("js/game.js"));
            out.write("go()".getBytes());
        }
        // Port 0 lets the system pick a free port, and base is built from the actual port after
        // start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve("/home.zip", zip.toByteArray());
        serve("/app.apk", APK);
        // A null body makes serve answer 404 with no content; the failure test relies on this.
        serve("/missing.zip", null);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void serve(String path, byte[] body) {
        hits.put(path, new AtomicInteger());
        server.createContext(path, exchange -> {
            hits.get(path).incrementAndGet();
            // Length -1 means no body for the 404; for a 200 the exact length is declared before
            // the bytes are written.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(body);
                }
            }
            exchange.close();
        });
    }

    @After
    public void tearDown() {
        // Stops at once; each test builds its own server on a fresh port.
        server.stop(0);
    }

    /** Waits for the download threads, running the main looper meanwhile. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Ten-second limit. Each round sleeps 20 ms of real time so background threads can
        // progress, then idles the looper 20 ms so anything they posted is delivered.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            GameTestSupport.idle(20);
        }
    }

    /** The next started activity with the given action, waiting for it. */
    private static Intent started(String action) throws InterruptedException {
        // A one-element array lets the lambda hand the match out.
        Intent[] found = new Intent[1];
        await(() -> {
            Intent i;
            // Drains the queue: intents that don't match are consumed and dropped, so a later call
            // only sees activities started afterwards. An intent matches on its action, or on its
            // component's class name, which is how an explicit NavigationActivity intent is found.
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (action.equals(i.getAction()) || action.equals(i.getComponent() == null ? null : i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static void assertInstaller(Intent intent, String apkName) throws Exception {
        assertEquals(APK_TYPE, intent.getType());
        Uri uri = intent.getData();
        assertEquals("content", uri.getScheme());
        // The authority is the fixed package name followed by UpdateHelper.PROVIDER.
        assertEquals("com.sf.fkyx" + UpdateHelper.PROVIDER, uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/" + apkName));
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File apk = new File(UpdateHelper.getApkDir(), apkName);
        assertEquals(new String(APK), new String(Files.readAllBytes(apk.toPath())));
    }

    @Test
    public void homeUpdateInstallsTheZipAndRestartsOnIt() throws Exception {
        MainActivity activity = GameTestSupport.start();
        // Before any update, the home path is the bundled one.
        assertEquals(OLD_HOME, XGPathHelper.getHomePath(OLD_HOME, true));

        GameTestSupport.call("Gupdate", "1001", "2", 0, base + "/home.zip", 3);
        // hasNewHome is already true when call returns, while the zip may still be downloading;
        // the failure test shows that it drops back to false when the download fails.
        assertTrue(activity.hasNewHome());

        File index = new File(XGPathHelper.getHomeDir(), "index.html");
        String newHome = Uri.fromFile(index).toString();
        // The web view is reloaded on the unpacked index.html as a file URI, so waiting for that
        // load also waits for the unpack to finish.
        await(() -> newHome.equals(GameTestSupport.shadowWebView().getLastLoadedUrl()));
        assertEquals(newHome, XGPathHelper.getHomePath(OLD_HOME, true));
        // With false, the same home comes back as a plain absolute file path instead of a URI.
        assertEquals(index.getAbsolutePath(), XGPathHelper.getHomePath(OLD_HOME, false));
        assertEquals("go()", new String(Files.readAllBytes(new File(XGPathHelper.getHomeDir(), "js/game.js").toPath())));
    }

    @Test
    public void failedHomeDownloadGoesOnOrAsksToRetryWhenMandatory() throws Exception {
        MainActivity activity = GameTestSupport.start();
        AtomicInteger missing = hits.get("/missing.zip");

        // not mandatory (apkId 2, important id 3): the start goes on with the old home
        GameTestSupport.call("Gupdate", "1001", "2", 0, base + "/missing.zip", 2, 3);
        // Waits for the failed download to clear hasNewHome.
        await(() -> !activity.hasNewHome());
        assertEquals(4, missing.get()); // the first try and HttpDownloadTask's 3 retries
        // The non-mandatory case shows no dialog and keeps the bundled home.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(OLD_HOME, XGPathHelper.getHomePath(OLD_HOME, true));

        // mandatory: a retry dialog, whose button runs the same update again
        GameTestSupport.call("Gupdate", "1001", "2", 0, base + "/missing.zip", 3, 3);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The counts add up across calls: 4 from the first update plus 4 more from this one.
        assertEquals(8, missing.get());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The retry button fetches another 4 times, taking the count from 8 to 12, and sets
        // hasNewHome again.
        await(() -> missing.get() == 12);
        assertTrue(activity.hasNewHome());
    }

    @Test
    public void apkUpdateOpensTheInstallerAndForcedOneRunsAgainOnResume() throws Exception {
        MainActivity activity = GameTestSupport.start();

        // important id 5 is newer than the installed versionCode 1: a forced update
        GameTestSupport.call("Gupdate", "1001", "1", 0, base + "/app.apk", 2, 5);
        // The apk is saved as update_1001_2.apk, built from the first argument 1001 and the apkId
        // 2.
        assertInstaller(started(Intent.ACTION_VIEW), "update_1001_2.apk");
        assertTrue(activity.isForceApkUpdate);

        // Pausing and then resuming while the update is forced downloads the apk again and reopens
        // the installer, so /app.apk is hit a second time.
        GameTestSupport.controller.pause().resume();
        assertInstaller(started(Intent.ACTION_VIEW), "update_1001_2.apk");
        assertEquals(2, hits.get("/app.apk").get());
    }

    @Test
    public void hutuiActInstallsAMissingApkOrOpensTheBrowser() throws Exception {
        GameTestSupport.start();

        // Type 2 with a package that is not installed downloads the apk from zip and saves it as
        // hutui_ followed by the gid, here hutui_77.apk.
        GameTestSupport.call("GhutuiAct", new JSONObject().put("type", 2).put("pname", "com.other.game")
                .put("zip", base + "/app.apk").put("gid", "77").toString());
        assertInstaller(started(Intent.ACTION_VIEW), "hutui_77.apk");

        // Type 5 sends an ACTION_VIEW intent whose data is the src URL.
        GameTestSupport.call("GhutuiAct", new JSONObject().put("type", 5).put("src", base + "/promo").toString());
        assertEquals(base + "/promo", started(Intent.ACTION_VIEW).getDataString());
    }

    @Test
    public void launchOpensTheGameAndTellsThePageWhenItCloses() throws Exception {
        GameTestSupport.start();

        // Glaunch takes the game URL and the name of the page function to call when the game
        // closes. Nothing serves /game.html; only the loaded URL is checked.
        GameTestSupport.call("Glaunch", base + "/game.html", "onGameClosed");
        Intent intent = started(NavigationActivity.class.getName());
        // The started intent is turned into a real NavigationActivity, so its web view and
        // lifecycle can be driven.
        ActivityController<NavigationActivity> game = Robolectric.buildActivity(NavigationActivity.class, intent).setup();
        assertEquals(base + "/game.html", shadowOf(game.get().webView).getLastLoadedUrl());
        // The callback must not have run before the game closes.
        assertFalse("javascript:onGameClosed()".equals(GameTestSupport.lastJs()));

        // Destroying the game activity runs javascript:onGameClosed() on the main page.
        game.pause().stop().destroy();
        assertEquals("javascript:onGameClosed()", GameTestSupport.lastJs());
    }
}
