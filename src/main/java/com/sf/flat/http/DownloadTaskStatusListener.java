package com.sf.flat.http;

/**
 * Hears a download task's status. Progressing carries the whole percentage as param.
 */
public interface DownloadTaskStatusListener {
    /**
     * task may be null: UpdateHelper reports a bad url before any task exists.
     */
    void onStatusChanged(IDownloadTask task, DownloadTaskStatus status, Object param);
}
