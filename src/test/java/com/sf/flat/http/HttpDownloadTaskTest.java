/*
 * Tests HttpDownloadTask against a loopback HTTP server that serves a fixed random body, a
 * redirect to it, a failing endpoint, a POST echo and a response that stalls after its first
 * kilobyte. Each test builds a DownloadTaskDefinition through definition() and starts a task. It
 * then waits for the listener's statuses, either through run() or its own polling loop, and checks
 * the final status, the bytes written and what the server recorded. setUp creates a fresh server
 * and thread pool for each test, and tearDown stops them and frees any stalled /slow handler.
 */
package com.sf.flat.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.sf.flat.support.utils.ByteArrayHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class HttpDownloadTaskTest {

    /**
     * 100 KiB, filled in setUp from a Random seeded with 1, so every run serves the same bytes and
     * downloads can be compared against this array.
     */
    private final byte[] body = new byte[100 * 1024];
    /**
     * Counts requests to /fail, so the retry tests can check how many attempts the task made.
     */
    private final AtomicInteger failHits = new AtomicInteger();
    /**
     * The /slow handler waits on this latch; counting it down lets a stalled handler finish
     * instead of waiting out its full timeout.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Written on a server thread and read on the test thread, hence volatile.
     */
    private volatile String posted;
    private HttpServer server;
    private ExecutorService executor;

    @Before
    public void setUp() throws Exception {
        new Random(1).nextBytes(body);
        // Port 0 lets the system pick a free port, which url() reads back from getAddress(), so
        // tests never rely on a fixed port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool gives each request its own thread, so a blocked /slow handler cannot hold
        // up other contexts.
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/file", ex -> reply(ex, 200, body));
        server.createContext("/moved", ex -> {
            // The Location is an absolute URL built from the live port, so the redirect lands on
            // this server's /file.
            ex.getResponseHeaders().add("Location", url("/file"));
            reply(ex, 302, new byte[0]);
        });
        server.createContext("/fail", ex -> {
            failHits.incrementAndGet();
            reply(ex, 500, new byte[0]);
        });
        server.createContext("/post", ex -> {
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            byte[] b = new byte[256];
            // Reads the request body in 256-byte chunks until read returns -1 at end of stream.
            for (int n; (n = ex.getRequestBody().read(b)) != -1; ) in.write(b, 0, n);
            // Records method, the X-Game header and the body, for example "POST 7 score=9" in the
            // post test.
            posted = ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("X-Game") + " " + in;
            reply(ex, 200, "ok".getBytes());
        });
        server.createContext("/slow", ex -> {
            // sends a first chunk, then holds the rest back
            ex.sendResponseHeaders(200, body.length);
            OutputStream os = ex.getResponseBody();
            os.write(body, 0, 1024);
            os.flush();
            try {
                // The wait is bounded, so the handler thread still ends if a test never counts the
                // latch down.
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
            ex.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        // Released before the server stops, so no handler is left blocked.
        release.countDown();
        server.stop(0);
        // shutdownNow interrupts any handler thread still running.
        executor.shutdownNow();
    }

    private static void reply(HttpExchange ex, int code, byte[] data) throws java.io.IOException {
        // In com.sun.net.httpserver a length of -1 means no body, while 0 would mean a chunked
        // body of unknown length.
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) ex.getResponseBody().write(data);
        ex.close();
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private DownloadTaskDefinition definition(String path, Object dest) {
        DownloadTaskDefinition d = new DownloadTaskDefinition();
        d.url = url(path);
        d.destObject = dest;
        // No wait between retries keeps the retry tests fast; the stop-and-start test overrides
        // this value.
        d.parameters.put("@RETRY_DELAY", 0);
        return d;
    }

    /** Starts a task on d and waits for its worker's last word: Finished or Error. */
    private static HttpDownloadTask run(DownloadTaskDefinition d) throws Exception {
        final CountDownLatch ended = new CountDownLatch(1);
        // Counts down only on the terminal statuses Finished and Error, and replaces any listener
        // already set on d.
        d.listener = (task, status, param) -> {
            if (status == DownloadTaskStatus.Finished || status == DownloadTaskStatus.Error) ended.countDown();
        };
        HttpDownloadTask task = new HttpDownloadTask(d);
        task.start();
        // Fails the test after 10 seconds instead of hanging.
        assertTrue(ended.await(10, TimeUnit.SECONDS));
        return task;
    }

    private File dest(String name) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "dl/" + name);
    }

    @Test
    public void downloadsToAFileReportingOnTheHandler() throws Exception {
        final List<String> heard = new CopyOnWriteArrayList<>();
        DownloadTaskDefinition d = definition("/file", dest("game.zip"));
        d.handler = new Handler(Looper.getMainLooper());
        // A status delivered off the main thread gets "@worker" appended, so the exact strings
        // checked below only match calls posted through the handler.
        d.listener = (task, status, param) -> heard.add(status + (param == null ? "" : ":" + param)
                + (Looper.myLooper() == Looper.getMainLooper() ? "" : "@worker"));
        new HttpDownloadTask(d).start();
        // Robolectric's main looper runs posted work only when idled, so the loop idles it every
        // 10 ms until Finished is heard or 10 seconds pass.
        for (long end = System.currentTimeMillis() + 10000;
             !heard.contains("Finished") && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Started", heard.get(0));
        // The progress parameter must reach 100 once the whole body has arrived.
        assertTrue(heard.toString(), heard.contains("Progressing:100"));
        assertEquals("Finished", heard.get(heard.size() - 1));
        assertArrayEquals(body, ByteArrayHelper.loadFileAsByteArray(dest("game.zip")));
    }

    @Test
    public void followsRedirectsAndPostsItsData() throws Exception {
        // Here the destination is a path String, whereas the first test passes a File.
        assertEquals(DownloadTaskStatus.Finished, run(definition("/moved", dest("moved.zip").getPath())).getStatus());
        assertArrayEquals(body, ByteArrayHelper.loadFileAsByteArray(dest("moved.zip")));

        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        // An OutputStream destination collects the reply body in memory.
        DownloadTaskDefinition d = definition("/post", reply);
        // With "@DATA" set the request goes out as a POST; plain keys such as X-Game arrive as
        // headers, as the recorded string shows.
        d.parameters.put("@DATA", "score=9".getBytes());
        d.parameters.put("X-Game", "7");
        HttpDownloadTask task = run(d);
        assertEquals(DownloadTaskStatus.Finished, task.getStatus());
        assertEquals("POST 7 score=9", posted);
        assertEquals("ok", reply.toString());
        assertEquals(Integer.valueOf(200), task.getResponse(IDownloadTask.HTTP_RESPONSE_CODE));
    }

    @Test
    public void serverErrorsAreRetriedThenReportedAsError() throws Exception {
        DownloadTaskDefinition d = definition("/fail", dest("fail.zip"));
        // Two retries after the first try: 1 + 2 = 3 hits on /fail.
        d.parameters.put("@RETRY", 2);
        assertEquals(DownloadTaskStatus.Error, run(d).getStatus());
        assertEquals(3, failHits.get());
    }

    @Test
    public void aStopAndStartDuringTheRetryDelayLeaveOneWorker() throws Exception {
        final List<DownloadTaskStatus> heard = new CopyOnWriteArrayList<>();
        DownloadTaskDefinition d = definition("/fail", dest("restart.zip"));
        d.parameters.put("@RETRY", 1);
        // A 1-second delay leaves a window in which the worker is waiting between tries when stop
        // and start are called.
        d.parameters.put("@RETRY_DELAY", 1000);
        d.listener = (task, status, param) -> heard.add(status);
        HttpDownloadTask task = new HttpDownloadTask(d);
        task.start();
        // Waits for the first failed attempt, so the worker is inside its retry delay.
        for (long t = System.currentTimeMillis() + 10000; failHits.get() == 0 && System.currentTimeMillis() < t; ) {
            Thread.sleep(10);
        }
        task.stop();
        task.start();
        for (long t = System.currentTimeMillis() + 10000; !heard.contains(DownloadTaskStatus.Error) && System.currentTimeMillis() < t; ) {
            Thread.sleep(10);
        }
        // the stopped worker wakes in the new run: it neither goes on nor reports
        Thread.sleep(500);
        // Exactly one Error shows that the first worker did not report after waking.
        assertEquals(heard.toString(), 1, Collections.frequency(heard, DownloadTaskStatus.Error));
        assertEquals(DownloadTaskStatus.Error, heard.get(heard.size() - 1));
    }

    @Test
    public void stopAndCancelEndABlockedDownload() throws Exception {
        for (DownloadTaskStatus end : new DownloadTaskStatus[]{DownloadTaskStatus.Stopped, DownloadTaskStatus.Canceled}) {
            final List<DownloadTaskStatus> heard = new CopyOnWriteArrayList<>();
            // Expects the terminal status twice, as the comment inside the loop explains.
            final CountDownLatch workerDone = new CountDownLatch(2);
            DownloadTaskDefinition d = definition("/slow", dest("slow.zip"));
            d.listener = (task, status, param) -> {
                heard.add(status);
                if (status == end) workerDone.countDown();
            };
            HttpDownloadTask task = new HttpDownloadTask(d);
            task.start();
            // Waits until the first 1024 bytes are counted, so stop or cancel hits a read that is
            // blocked on the rest.
            for (long t = System.currentTimeMillis() + 10000; task.getCurrentSize() == 0 && System.currentTimeMillis() < t; ) {
                Thread.sleep(10);
            }
            assertEquals(1024, task.getCurrentSize());
            if (end == DownloadTaskStatus.Stopped) task.stop();
            else task.cancel(true);
            // heard once from the caller, once from the worker as it leaves
            assertTrue(heard.toString(), workerDone.await(5, TimeUnit.SECONDS));
            assertEquals(end, task.getStatus());
            // Ending the blocked read must not be reported as a completed or failed download.
            assertFalse(heard.contains(DownloadTaskStatus.Finished) || heard.contains(DownloadTaskStatus.Error));
        }
    }
}
