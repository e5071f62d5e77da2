/*
 * Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk; not served by Maven Central).
 * TTVideoPlayer: the play the full-screen and the rewarded video share. There is no video to play:
 * it runs the events of a video watched to its end (shown, completed, closed), one per turn of the
 * main looper.
 */
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

final class TTVideoPlayer {
    private TTVideoPlayer() {
    }

    static void playToEnd(Runnable shown, Runnable completed, Runnable closed) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            shown.run();
            handler.post(() -> {
                completed.run();
                handler.post(closed);
            });
        });
    }
}
