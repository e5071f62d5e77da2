package com.sf.flat.http;

/**
 * Hears a task's statuses from startForFuture on and keeps the end status: Finished, Error,
 * Stopped or Canceled.
 */
public class DownloadTaskFuture implements DownloadTaskStatusListener {

    private DownloadTaskStatus status;

    /**
     * The status given here is kept until the first end status arrives.
     */
    public DownloadTaskFuture(DownloadTaskStatus status) {
        this.status = status;
    }

    @Override
    public synchronized void onStatusChanged(IDownloadTask task, DownloadTaskStatus status, Object param) {
        // Ignoring these keeps the stored status an end status or the initial one. synchronized
        // publishes it to readers.
        if (status == DownloadTaskStatus.Started || status == DownloadTaskStatus.Progressing) return;
        this.status = status;
    }
}
