package com.sf.flat.support.utils;

import java.io.Closeable;

public class IOUtils {

    /**
     * Closes c, ignoring null and any close error.
     */
    public static void closeSilently(Closeable c) {
        if (c == null) return;
        // Throwable is caught, so not even an Error from close leaves this method.
        try {
            c.close();
        } catch (Throwable t) {
        }
    }
}
