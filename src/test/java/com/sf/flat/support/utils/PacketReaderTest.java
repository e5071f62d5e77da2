/*
 * Checks PacketReader against hand-built byte arrays: big- and little-endian fixed-width integers,
 * LEB128 and VU64 varints, length-prefixed UTF-8 and UTF-16 strings, seeking from either end, and
 * the bad flag that overruns and impossible lengths set. Each case builds a reader over a fresh
 * array or window and reads in sequence. It then checks both the returned value and the flag,
 * because a failed read gives zero or an empty value rather than throwing.
 */
package com.sf.flat.support.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PacketReaderTest {

    /**
     * Splits on any run of whitespace and parses each pair as hex; the byte cast keeps the low
     * eight bits, so ff becomes -1.
     */
    private static byte[] hex(String s) {
        String[] parts = s.trim().split("\\s+");
        byte[] b = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) b[i] = (byte) Integer.parseInt(parts[i], 16);
        return b;
    }

    @Test
    public void readsNumbersStringsAndSeeks() {
        // The values sit back to back, so every read must consume exactly its encoded width or
        // each later assertion reads from the wrong place.
        PacketReader r = new PacketReader(hex("12 34 ff ff ff fe ff 00 00 01"
                + " 34 12 fe ff ff ff 01 00 00 00 02 00 00 00"
                + " e5 8e 26 c0 bb 78 7f ac 02"
                + " 06 e4 b8 ad e6 96 87 00 02 4e 2d 65 87"));
        assertEquals(0x1234, r.readU16());
        assertEquals(-2, r.readI32());
        assertEquals(4278190081L, r.readU32());
        assertEquals(0x1234, r.readU16LE());
        assertEquals(-2, r.readI32LE());
        assertEquals(0x200000001L, r.readU64LE());
        assertEquals(624485L, r.readULEB128());
        assertEquals(-123456L, r.readSLEB128());
        assertEquals(-1L, r.readSLEB128());
        assertEquals(300L, r.readVU64());
        assertEquals("中文", r.readUTF8AsStringWithLength(1));
        assertEquals("中文", r.readUTF16AsStringWithLength(2));
        assertFalse(r.isBadOrOverflow());

        // Seeking inside the data only moves the position and leaves the reader good.
        r.seek(2, PacketReader.BEGIN);
        assertEquals(0xff, r.readU8());
        r.seek(2, PacketReader.END);
        assertEquals(0x6587, r.readU16());
        assertFalse(r.isBad());

        // an overrun reads 0 and marks the reader bad until it is attached again
        r.seek(1, PacketReader.END);
        assertEquals(0, r.readI32());
        assertTrue(r.isBad());
        r.seek(0, PacketReader.BEGIN);
        // The rewound read still returns real data, so the flag records an earlier failure rather
        // than the current position.
        assertEquals(0x1234, r.readU16());
        assertTrue(r.isBad());
        // attach returns the reader itself, so its flag can be checked in the same expression.
        assertFalse(r.attach(hex("01"), 0, 1).isBad());
    }

    @Test
    public void lengthsFromTheDataAreChecked() {
        PacketReader r = new PacketReader(hex("ff ff ff ff"));
        // The length read from these bytes is more than the data holds, so the shared ZERO_BYTES
        // instance comes back, compared by identity, rather than a new array.
        assertSame(ByteArrayHelper.ZERO_BYTES, r.readBytesWithLength(4));
        assertTrue(r.isBad());

        // a string cut at maxLen still skips its whole field
        r = new PacketReader(hex("05 68 65 6c 6c 6f 21 00 03 00 61 00 62 00 63 3f"));
        assertEquals("he", r.readUTF8AsStringWithLength(2, 1));
        // Reading the next byte straight after each capped string is what proves the skip; a
        // reader that stopped at the cap would return a string byte here.
        assertEquals('!', r.readU8());
        assertEquals("a", r.readUTF16AsStringWithLength(1, 2));
        assertEquals(0x3f, r.readU8());
        assertFalse(r.isBad());

        // a length near 2^31 must not wrap past the bounds check
        r = new PacketReader(hex("7f ff ff ff 68 69"));
        // Each oversized length must give the empty string and the bad flag rather than throwing.
        assertEquals("", r.readUTF8AsStringWithLength(2, 4));
        assertTrue(r.isBad());
        r = new PacketReader(hex("7f ff ff ff 00 68"));
        assertEquals("", r.readUTF16AsStringWithLength(1, 4));
        assertTrue(r.isBad());
        r = new PacketReader(hex("7f ff ff ff 00 68"));
        assertEquals("", r.readUTF16AsStringWithLength(0, 4));
        assertTrue(r.isBad());

        r = new PacketReader(hex("80 80 80 80 80 80 80 80 80 80 01"));
        assertEquals(0L, r.readVU64());
        assertTrue(r.isBad());

        // The data ends while the varint's last byte still has its continuation bit set, so the
        // read gives 0 and marks the reader bad.
        r = new PacketReader(hex("80 80"));
        assertEquals(0L, r.readULEB128());
        assertTrue(r.isBad());

        // a window ends where its size says, not at the array's end
        r = new PacketReader(hex("00 01 02 03 04"), 1, 2);
        // The window starts at offset 1 with size 2, so the next read fails even though the
        // backing array has more bytes.
        assertArrayEquals(hex("01 02"), r.readBytes(2));
        assertEquals(0, r.readU8());
        assertTrue(r.isBad());

        // a sub-reader's window starts where its parent stood
        r = new PacketReader(hex("00 01 02 03 04"));
        r.skip(2);
        // The sub-reader covers the 2 bytes that follow the parent's current position.
        PacketReader sub = new PacketReader(r, 2);
        sub.readU16();
        sub.seek(0, PacketReader.BEGIN);
        // Seeking to 0 lands on the parent's third byte, so BEGIN is relative to the window, not
        // the array.
        assertEquals(2, sub.readU8());
        // Three back from the end of a 2-byte window is before its start, which sets the flag.
        sub.seek(3, PacketReader.END);
        assertTrue(sub.isBad());
    }
}
