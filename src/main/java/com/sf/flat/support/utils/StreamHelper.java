package com.sf.flat.support.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamHelper {

    /**
     * Copies length bytes (all of is when length is negative) to os through buffer, or a new
     * buffer of bufferSize when it is null. Returns the count copied; neither stream is closed.
     */
    public static long dumpStreamToStream(InputStream is, long length, OutputStream os, int bufferSize, byte[] buffer) throws IOException {
        if (buffer == null) buffer = new byte[bufferSize];
        long count = 0;
        while (length < 0 || count < length) {
            // Bounded by buffer.length, so the int cast cannot overflow, and a read never goes
            // past length.
            int max = length < 0 ? buffer.length : (int) Math.min(buffer.length, length - count);
            int n = is.read(buffer, 0, max);
            // An early end of stream stops the copy, and the count returned is then below length.
            if (n == -1) break;
            os.write(buffer, 0, n);
            count += n;
        }
        return count;
    }
}
