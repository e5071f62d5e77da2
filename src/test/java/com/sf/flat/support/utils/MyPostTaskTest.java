package com.sf.flat.support.utils;

import static org.junit.Assert.assertEquals;

import com.sf.flat.GameTestSupport;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MyPostTaskTest {

    @Test
    public void pageEventIsPostedToItsUrl() throws Exception {
        final BlockingQueue<String> got = new ArrayBlockingQueue<>(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ev", ex -> {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            for (int c; (c = in.read()) != -1; ) b.write(c);
            got.add(ex.getRequestMethod() + " " + b.toString("UTF-8"));
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.start();
        try {
            GameTestSupport.start();
            GameTestSupport.call("GappUploadEvent",
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/ev", "click", "{\"lv\":3}");
            String req = got.poll(10, TimeUnit.SECONDS);
            assertEquals("POST", req.substring(0, 4));
            JSONObject body = new JSONObject(req.substring(5));
            assertEquals("click", body.getString("event"));
            assertEquals("{\"lv\":3}", body.getString("ext"));
        } finally {
            server.stop(0);
        }
    }
}
