package com.sf.flat.http;

public interface IDownloadTask {

    /** getResponse keys; other keys name a response header, "@@name" a connection getter. */
    String HTTP_RESPONSE_CODE = "@RESPONSE_CODE";
    /**
     * These keys begin with a single "@", unlike the "@@" getter keys.
     */
    String HTTP_CONTENT_TYPE = "@CONTENT_TYPE";
    String HTTP_CONTENT_ENCODING = "@CONTENT_ENCODING";
    String HTTP_LAST_MODIFIED = "@LAST_MODIFIED";

    void start();

    void stop();

    void cancel(boolean mayInterruptIfRunning);

    long getTotalSize();

    long getCurrentSize();

    DownloadTaskStatus getStatus();

    <T> T getResponse(String key);

    /**
     * The future hears statuses from this start on and keeps the end one.
     */
    DownloadTaskFuture startForFuture();
}
