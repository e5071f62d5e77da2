package com.sf.flat.support.utils;

import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * An OutputStream that puts into a ByteBuffer from its position; writing past its limit throws
 * BufferOverflowException.
 */
public class ByteBufferOutputStream extends OutputStream {

    private final ByteBuffer buffer;

    public ByteBufferOutputStream(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public void write(int b) {
        // Each write advances the buffer's position. A bulk put that overflows writes none of its
        // bytes.
        buffer.put((byte) b);
    }

    @Override
    public void write(byte[] b, int off, int len) {
        buffer.put(b, off, len);
    }
}
