package com.sf.flat.http;

import java.util.HashMap;
import java.util.Map;

/**
 * What a download task fetches and where it goes. destObject is a file (File or path), an
 * OutputStream, a PacketWriter, a ByteBuffer or a byte[]. handler is the android.os.Handler the
 * listener hears on; any other value calls it on the task's thread. Parameter keys starting with
 * "@" are task options (@RETRY, @RETRY_DELAY, @DATA, @HTTP_METHOD, ...), the others request headers.
 */
public class DownloadTaskDefinition {

    public String url;
    public Object destObject;
    public DownloadTaskStatusListener listener;
    public Object handler;
    /**
     * Each definition gets a fresh map, so options never carry over between tasks.
     */
    public Map<String, Object> parameters = new HashMap<String, Object>();

    public <T> T getParameter(String key) {
        // The cast is unchecked: a wrong T fails at the caller's assignment, not here.
        return (T) parameters.get(key);
    }

    public <T> T getParameter(String key, T defaultValue) {
        Object value = parameters.get(key);
        // A key stored with a null value also gives defaultValue.
        return value == null ? defaultValue : (T) value;
    }
}
