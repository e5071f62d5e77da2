package com.sf.flat.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stores a response body. prepareContent runs before each attempt, handleContent on a 200 or 206.
 */
public interface IHttpContentHandler {
    /**
     * This must reset its counts, because it runs again on each retry.
     */
    void prepareContent(HttpURLConnection connection, DownloadTaskDefinition definition, URL url) throws IOException;

    void handleContent(HttpURLConnection connection) throws IOException;

    /**
     * This counts the current attempt only.
     */
    long getCurrentSize();

    long getTotalSize();
}
