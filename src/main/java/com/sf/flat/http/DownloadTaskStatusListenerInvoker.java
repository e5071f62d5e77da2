package com.sf.flat.http;

import android.os.Handler;

/**
 * Calls the listener on the handler's thread when handler is an android.os.Handler, otherwise at
 * once on the calling thread.
 */
public class DownloadTaskStatusListenerInvoker {

    private final DownloadTaskStatusListener listener;
    private final Object handler;

    public DownloadTaskStatusListenerInvoker(DownloadTaskStatusListener listener, Object handler) {
        this.listener = listener;
        this.handler = handler;
    }

    public void invoke(final IDownloadTask task, final DownloadTaskStatus status, final Object param) {
        // With no listener, every status is dropped.
        if (listener == null) return;
        // Posted calls run in post order on the handler's thread. Direct calls hold the task until
        // the listener returns.
        if (handler instanceof Handler) {
            ((Handler) handler).post(new Runnable() {
                @Override
                public void run() {
                    // The final arguments carry the values from invoke time into the later call.
                    listener.onStatusChanged(task, status, param);
                }
            });
        } else {
            listener.onStatusChanged(task, status, param);
        }
    }
}
