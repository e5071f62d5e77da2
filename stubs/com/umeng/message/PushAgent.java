/*
 * Stand-in for the Umeng push SDK (com.umeng.message, not served by Maven Central): only the members
 * the shell calls. One agent per process; onAppStart keeps nothing, no push is received.
 */
package com.umeng.message;

import android.content.Context;

public class PushAgent {

    private static PushAgent instance;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public synchronized void onAppStart() {
    }
}
