/*
 * Reads a whole file into one byte array sized from the file length, and closes the file whether
 * or not the read succeeds.
 */
package com.sf.flat.support.utils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class ByteArrayHelper {

    /**
     * A shared empty array for callers that need zero bytes without allocating one.
     */
    public static final byte[] ZERO_BYTES = new byte[0];

    public static byte[] loadFileAsByteArray(File file) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            byte[] data = new byte[(int) raf.length()];
            raf.readFully(data);
            return data;
        } finally {
            // closeSilently swallows close errors, so an exception from readFully is the one the
            // caller sees.
            IOUtils.closeSilently(raf);
        }
    }
}
