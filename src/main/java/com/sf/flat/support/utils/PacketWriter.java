/*
 * Collects bytes in an array that starts at 256 and grows as needed. iSize counts the bytes in
 * use, and writeTo emits only those.
 */
package com.sf.flat.support.utils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * 类说明: byte数组写入工具, the array grows as bytes are written
 */
public class PacketWriter {

    byte[] iData = new byte[256];
    int iSize;

    public void write(byte[] data, int begin, int size) {
        if (iSize + size > iData.length) {
            // Grows to double the length or to exactly the needed size, whichever is larger: with
            // 256 bytes and iSize 250, writing 300 gives max(512, 550) = 550.
            iData = Arrays.copyOf(iData, Math.max(iData.length * 2, iSize + size));
        }
        System.arraycopy(data, begin, iData, iSize, size);
        iSize += size;
    }

    /**
     * 已写入的字节数
     */
    public int getLength() {
        return iSize;
    }

    public void writeTo(OutputStream os) throws IOException {
        os.write(iData, 0, iSize);
    }
}
