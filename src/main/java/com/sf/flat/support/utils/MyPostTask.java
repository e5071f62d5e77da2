/*
 * The three params are read by position, so execute needs all three. Any failure, such as a bad
 * URL, a network error or a missing param, is caught and logged, and the task returns null either
 * way.
 */
package com.sf.flat.support.utils;

import android.os.AsyncTask;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reports a page event off the main thread: execute(url, event, ext) POSTs
 * {"event":event,"ext":ext} to url and logs the reply code.
 */
public class MyPostTask extends AsyncTask<String, Void, Void> {

    @Override
    protected Void doInBackground(String... params) {
        final String postUrl = params[0];
        try {
            JSONObject body = new JSONObject();
            body.put("event", params[1]);
            body.put("ext", params[2]);
            final String reqStr = body.toString();
            LogHelper.d("event", postUrl + " -> " + reqStr);
            HttpURLConnection urlConn = (HttpURLConnection) new URL(postUrl).openConnection();
            urlConn.setDoOutput(true);
            urlConn.setRequestMethod("POST");
            urlConn.setUseCaches(false);
            urlConn.setRequestProperty("Content-Type", "application/json");
            OutputStream out = urlConn.getOutputStream();
            out.write(reqStr.getBytes(StringHelper.charsetUTF8));
            // Closing the stream finishes the request body before the reply code is asked for.
            out.close();
            // getResponseCode waits for the server's reply; the reply body is never read.
            LogHelper.d("event", postUrl + " <- " + urlConn.getResponseCode());
            urlConn.disconnect();
        } catch (Throwable th) {
            LogHelper.log("event post err: " + th.getMessage());
        }
        return null;
    }
}
