/*
 * Lets stream code write into a PacketWriter; every byte goes straight to the writer, which grows
 * as needed, so there is nothing to flush.
 */
package com.sf.flat.support.utils;

import java.io.OutputStream;

/**
 * An OutputStream that appends to a PacketWriter.
 */
public class PacketWriterOutputStream extends OutputStream {

    private final PacketWriter writer;

    public PacketWriterOutputStream(PacketWriter writer) {
        this.writer = writer;
    }

    @Override
    public void write(int b) {
        // A one-byte array is made for each single-byte write, so array writes cost less per byte.
        writer.write(new byte[]{(byte) b}, 0, 1);
    }

    @Override
    public void write(byte[] b, int off, int len) {
        writer.write(b, off, len);
    }
}
