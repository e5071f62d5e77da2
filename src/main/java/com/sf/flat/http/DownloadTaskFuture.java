package com.sf.flat.http;

/**
 * Waits for a task's end: get returns once Finished, Error, Stopped or Canceled is heard.
 */
public class DownloadTaskFuture implements DownloadTaskStatusListener {

    private DownloadTaskStatus status;
    private boolean done;

    public DownloadTaskFuture(DownloadTaskStatus status) {
        this.status = status;
    }

    @Override
    public synchronized void onStatusChanged(IDownloadTask task, DownloadTaskStatus status, Object param) {
        if (status == DownloadTaskStatus.Started || status == DownloadTaskStatus.Progressing) return;
        this.status = status;
        done = true;
        notifyAll();
    }

    /**
     * The final status, or the last one heard when timeoutMillis passes first.
     */
    public synchronized DownloadTaskStatus get(long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        long left;
        while (!done && (left = end - System.currentTimeMillis()) > 0) {
            wait(left);
        }
        return status;
    }
}
