/*
 * Copies an HTTP response body into an output stream in BUFFERSIZE chunks. prepareContent resets
 * the counters before each attempt. handleContent then reads the body, counting bytes and calling
 * onContentRead after each chunk. Subclasses override openOutput to supply their own stream and
 * onContentRead to report progress.
 */
package com.sf.flat.http;

import com.sf.flat.support.utils.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Writes the response body to a stream; closeStream closes it after the body, for streams the
 * task made itself.
 */
public class HttpContentOutputStreamHandler implements IHttpContentHandler {

    private final OutputStream os;
    private final boolean closeStream;
    /**
     * Bytes written so far in the current attempt.
     */
    protected long currentSize;
    protected long totalSize = -1;

    public HttpContentOutputStreamHandler(OutputStream os, boolean closeStream) {
        this.os = os;
        this.closeStream = closeStream;
    }

    @Override
    public void prepareContent(HttpURLConnection connection, DownloadTaskDefinition definition, URL url) throws IOException {
        // Reset on each attempt, so a retry counts from zero instead of adding to the failed
        // attempt's bytes.
        currentSize = 0;
        totalSize = -1;
    }

    protected OutputStream openOutput() throws IOException {
        return os;
    }

    /** Called after each chunk is written. */
    protected void onContentRead() {
    }

    @Override
    public void handleContent(HttpURLConnection connection) throws IOException {
        // -1 when the reply has no length
        totalSize = connection.getContentLength();
        InputStream is = connection.getInputStream();
        // Asked for only once the input stream is open, so a subclass that creates a file does so
        // only when there is a body to read.
        OutputStream out = openOutput();
        try {
            byte[] buffer = new byte[HttpDownloadTask.BUFFERSIZE];
            int n;
            while ((n = is.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                currentSize += n;
                // Runs after currentSize is updated, so a hook sees the bytes of this chunk
                // included.
                onContentRead();
            }
            out.flush();
        } finally {
            // The input is closed even when a read or write fails. The output is closed only when
            // closeStream is set, which leaves a caller's own stream open.
            IOUtils.closeSilently(is);
            if (closeStream) IOUtils.closeSilently(out);
        }
    }

    @Override
    public long getCurrentSize() {
        return currentSize;
    }

    @Override
    public long getTotalSize() {
        return totalSize;
    }
}
