/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics, not served by Maven Central): only the
 * members the shell calls. It keeps sessions by resume/pause and queues each event it is given, as
 * the SDK queues them before sending; nothing is sent anywhere.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

    /** One queued event: its id, its parameters (empty when it has none) and the session it fell in. */
    public static class Event {
        public final String id;
        public final Map<String, Object> params;
        public final int session;
        public final long time;

        Event(String id, Map<String, ?> params, int session) {
            this.id = id;
            this.params = params == null ? Collections.<String, Object>emptyMap()
                    : Collections.unmodifiableMap(new HashMap<String, Object>(params));
            this.session = session;
            this.time = System.currentTimeMillis();
        }
    }

    private static final List<Event> queue = new ArrayList<>();
    private static long sessionContinueMillis = 30 * 1000;
    private static long lastPause = -1;
    private static int session = 0;

    public static synchronized void setSessionContinueMillis(long millis) {
        sessionContinueMillis = millis;
    }

    /** A resume after more than the session interval since the last pause starts a new session. */
    public static synchronized void onResume(Context context) {
        long now = System.currentTimeMillis();
        if (session == 0 || lastPause >= 0 && now - lastPause > sessionContinueMillis) {
            session++;
        }
        lastPause = -1;
    }

    public static synchronized void onPause(Context context) {
        lastPause = System.currentTimeMillis();
    }

    public static synchronized void onEvent(Context context, String eventId) {
        queue.add(new Event(eventId, null, session));
    }

    public static synchronized void onEventObject(Context context, String eventId, Map<String, Object> params) {
        queue.add(new Event(eventId, params, session));
    }

    /** The events queued so far, oldest first. */
    public static synchronized List<Event> getQueuedEvents() {
        return new ArrayList<>(queue);
    }
}
