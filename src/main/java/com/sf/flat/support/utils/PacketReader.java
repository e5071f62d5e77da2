/*
 * Reads binary fields in order from a window of a byte array, using a cursor iPos that moves from
 * iBase up to the exclusive end index iSize. Before reading, each primitive reader checks how many
 * bytes remain. If there are too few, it sets the bBad flag and returns 0, an empty string or an
 * empty array. The flag stays set until setBad(false) or attach clears it, so a caller can read a
 * whole record and then check isBad once. Multi-byte integers are big-endian unless the method
 * name ends in LE. Floats, 48/64-bit values, strings and length-prefixed arrays are built from
 * these primitive reads, and sub-readers share the same array.
 */
package com.sf.flat.support.utils;

/**
 * 类说明: byte数组读取工具
 */
public class PacketReader {

    /**
     * Direction codes for seek: BEGIN measures from iBase, CUR from the cursor and END backwards
     * from iSize.
     */
    public static final int BEGIN = 0;
    public static final int CUR = 1;
    public static final int END = 2;
    /**
     * Array index where the window starts; BEGIN seeks are measured from here.
     */
    int iBase;
    /**
     * Absolute exclusive end index (base plus size), not a length; every bounds check compares
     * against it.
     */
    int iSize;
    int iPos;
    /**
     * Held by reference, so any change to the array is visible to this reader and to every
     * sub-reader built from it.
     */
    byte[] iData;
    /**
     * Error flag; most readers do not test it before reading, so reads continue after it is set,
     * but it is never cleared except by setBad(false) or attach.
     */
    boolean bBad;

    /**
     * Leaves iData null, so attach must be called before any read.
     */
    public PacketReader() {
    }

    /**
     * Rebinds an existing reader to a new buffer and clears the error flag so the instance can be
     * reused. Example: base 10, size 20 gives a readable window of indexes 10 to 29.
     */
    public PacketReader attach(byte[] data, int base, int size) {
        iData = data;
        iBase = base;
        iPos = base;
        iSize = size + base;
        bBad = false;
        return this;
    }

    /**
     * 把remain个byte绑定到一个字节读取器
     *
     * @param aReader 需要绑定的字节读取器
     * @param remain  读多少个字节
     */
    public PacketReader(PacketReader aReader, int remain) {
        iData = aReader.iData;
        iBase = aReader.iPos;
        iPos = aReader.iPos;
        // The sub-reader starts at the parent's current position and ends remain bytes after it.
        // Reading from it never moves the parent's cursor, so the caller must skip the parent
        // past those bytes itself.
        iSize = iPos + remain;
        // Copies the parent's flag, so a sub-reader cut from a failed parent starts out bad.
        bBad = aReader.isBad();
    }

    /**
     * 构造器
     *
     * @param data 需要绑定的字节数组
     * @param base 开始位置
     * @param size 大小
     */
    public PacketReader(byte[] data, int base, int size) {
        iData = data;
        iBase = base;
        iPos = base;
        iSize = size + base;
        bBad = false;

    }

    public PacketReader(byte[] data, int size) {
        this(data, 0, size);
    }

    public PacketReader(byte[] data) {
        // Window covers the whole array, starting at index 0.
        this(data, 0, data.length);
    }

    /**
     * 获得数据指针
     */
    public int getPos() {
        return iPos;
    }

    /**
     * 获得字节数组
     */
    public byte[] byteArray() {
        return iData;
    }

    /**
     * 获得剩下多少字节
     */
    public int remain() {
        // For example, base 10, size 20 and cursor 15 give 30 - 15 = 15.
        return iSize - iPos;
    }

    /**
     * 设置损坏
     */
    public void setBad(boolean t) {
        bBad = t;
    }

    /**
     * 是否损坏
     */
    public final boolean isBad() {
        return bBad;
    }

    /**
     * 是否损坏或数据指针尚未到达结尾
     */
    public final boolean isBadOrOverflow() {
        // Also true when unread bytes remain, so it returns false only for a record read to
        // exactly its end without error.
        return bBad || iPos < iSize;
    }

    /**
     * 读取一个byte数组
     *
     * @param aTarget 目标缓冲区
     * @param size    字节个数
     */
    public void read(byte[] aTarget, int size) {
        read(aTarget, 0, size);
    }


    /**
     * 读取一个byte数组
     *
     * @param aTarget 目标缓冲区
     * @param begin   目标缓冲区的偏移
     * @param size    字节的个数
     */
    public void read(byte[] aTarget, int begin, int size) {
        // Only this overload tests the flag first, so once bad it copies nothing.
        if (bBad) return;
        // Comparing with the remaining count rather than iPos + size stops a huge size from
        // overflowing into a passing check.
        if (size < 0 || size > iSize - iPos) {
            setBad(true);
            return;
        }

        // aTarget must hold begin + size bytes, or System.arraycopy throws
        // IndexOutOfBoundsException.
        System.arraycopy(iData, iPos, aTarget, begin, size);
        iPos += size;
    }

    /**
     * 读取一个byte数组
     *
     * @param size 字节个数
     */
    public byte[] readBytes(int size) {
        if (size < 0 || size > iSize - iPos) {
            setBad(true);
            return ByteArrayHelper.ZERO_BYTES;
        }

        byte[] lRet = new byte[size];
        // Size is already checked, but read still returns early if bBad was set earlier, leaving
        // this array all zeros.
        this.read(lRet, size);
        return lRet;
    }

    /**
     * 读取8字节整数, bigendian
     */
    public long readU64() {
        // Both halves are read as signed ints; masking the low half stops its sign bit from
        // spreading over the high half. For example, high 1 and low -1 give 0x1FFFFFFFF.
        long lHigh = readI32();
        long lLow = readI32();
        return (lHigh << 32 | lLow & 0xFFFFFFFFL);
    }

    /**
     * 读取64位变长整数, protobuf风格(不是zig-zag的)7bit分段小端编码, 最后一字节高位为0, 最多10字节
     */
    public long readVU64() {
        long lCount = 0;
        boolean lExceed = true;
        // At most 10 bytes are read, since 10 × 7 = 70 bits cover 64. For example, bytes 0x96 0x01
        // give 0x16 | (1 << 7) = 150.
        for (int i = 0; i < 10 && iPos < iSize; i++) {
            byte b = iData[iPos++];
            if ((b & 0x80) == 0) {
                lCount |= ((long) (b & 0x7F) << (i * 7));
                lExceed = false;
                break;
            } else {
                lCount |= ((long) (b & 0x7F) << (i * 7));
            }
        }
        // Still true if all 10 bytes had the continuation bit or the data ran out; the result is
        // then 0, but the cursor stays past the bytes consumed.
        if (lExceed) {
            setBad(true);
            lCount = 0;
        }
        return lCount;
    }

    /**
     * 读取 32位浮点数
     */
    public float readFloat() {
        return readF4();
    }

    public float readFloatLE() {
        return readF4LE();
    }

    /**
     * 读取 64位浮点数
     */
    public double readDouble() {
        return readF8();
    }

    public double readDoubleLE() {
        return readF8LE();
    }

    /**
     * 读取 32位浮点数
     */
    public float readF4() {
        // The four bytes are taken as raw IEEE-754 bits, not converted numerically.
        return Float.intBitsToFloat(readI32());
    }

    public float readF4LE() {
        return Float.intBitsToFloat(readI32LE());
    }

    /**
     * 读取 64位浮点数
     */
    public double readF8() {
        return Double.longBitsToDouble(readI64());
    }

    public double readF8LE() {
        return Double.longBitsToDouble(readI64LE());
    }


    /**
     * 无符号32位整数
     *
     * @return 4字节无符号32整数 (大字节在前)
     */
    public long readU32() {
        if (iPos + 4 > iSize) {
            setBad(true);
            return 0;
        }
        iPos += 4;
        // The first byte is widened to long before << 24, so 0xFF 00 00 00 gives 4278190080 rather
        // than a negative int.
        return (((long) iData[iPos - 4] & 0xFF) << 24)
                | ((iData[iPos - 3] & 0xFF) << 16) | ((iData[iPos - 2] & 0xFF) << 8) | (iData[iPos - 1] & 0xFF);
    }

    /**
     * 无符号16位整数
     *
     * @return 2字节无符号16整数
     */
    public int readU16() {
        if (iPos + 2 > iSize) {
            setBad(true);
            return 0;
        }
        iPos += 2;
        return ((iData[iPos - 2] & 0xFF) << 8) | (iData[iPos - 1] & 0xFF);
    }

    /**
     * 无符号8位整数
     *
     * @return 1字节无符号8位整数
     */
    public int readU8() {
        if (iPos >= iSize) {
            setBad(true);
            return 0;
        }
        iPos++;
        return iData[iPos - 1] & 0xFF;
    }


    /**
     * 跳过几个字节
     */
    public void skip(int size) {
        // A negative size moves the cursor backwards; the move is flagged only past iSize or below
        // index 0, and on failure the cursor does not move.
        if (iPos + size > iSize || iPos + size < 0) {
            setBad(true);
            return;
        }
        iPos += size;
    }

    /**
     * 有符号8位整数
     *
     * @return 1字节有符号8位整数
     */
    public int readI8() {
        if (iPos >= iSize) {
            setBad(true);
            return 0;
        }
        iPos++;
        // The byte is sign-extended, so 0xFF returns -1, unlike readU8.
        return iData[iPos - 1];
    }

    /**
     * 无符号48位整数
     */
    public long readU48() {
        // Six bytes: a 2-byte high part, then a 4-byte low part. For example, 00 01 00 00 00 02
        // gives 4294967298.
        int lHigh = readU16();
        long lLow = readI32() & 0xFFFFFFFFL;
        return ((long) lHigh << 32 | lLow);
    }

    /**
     * 有符号48位整数
     */
    public long readI48() {
        // The high part is sign-extended by readI16, so a leading 0xFF... gives a negative long.
        int lHigh = readI16();
        long lLow = readI32() & 0xFFFFFFFFL;
        return ((long) lHigh << 32 | lLow);
    }


    /**
     * 有符号64位整数
     *
     * @return 8字节有符号64位整数 (大字节在前)
     */
    public long readI64() {
        // The high int keeps its sign and the low int is masked, giving a two's-complement 64-bit
        // value.
        int lHigh = readI32();
        long lLow = readI32() & 0xFFFFFFFFL;
        return ((long) lHigh << 32 | lLow);
    }

    /**
     * 有符号32位整数
     *
     * @return 4字节有符号32整数 (大字节在前)
     */
    public int readI32() {
        if (iPos + 4 > iSize) {
            setBad(true);
            return 0;
        }
        iPos += 4;
        // The top byte is left unmasked, so its sign becomes the sign of the result.
        return (iData[iPos - 4] << 24)
                | (iData[iPos - 3] & 0xFF) << 16 | (iData[iPos - 2] & 0xFF) << 8 | (iData[iPos - 1] & 0xFF);
    }

    /**
     * 读取1字节, 非0为true
     *
     * @return boolean类型
     */
    public boolean readBoolean() {
        // Any nonzero byte is true. A missing byte reads as 0, so it returns false and sets the
        // flag.
        return readI8() != 0;
    }

    /**
     * 有符号16位整数
     *
     * @return 2字节有符号16整数
     */
    public int readI16() {
        if (iPos + 2 > iSize) {
            setBad(true);
            return 0;
        }
        iPos += 2;
        // The high byte is sign-extended, so FF FE gives -2.
        return (iData[iPos - 2] << 8) | (iData[iPos - 1] & 0xFF);
    }

    /**
     * 无符号32位整数
     * small-endian
     *
     * @return 4字节无符号32整数 (小字节在前)
     */
    public long readU32LE() {
        if (iPos + 4 > iSize) {
            setBad(true);
            return 0;
        }
        iPos += 4;
        // Bytes are assembled from the highest address down, so 01 00 00 00 gives 1.
        return (((long) (iData[iPos - 1] & 0xFF) << 24)
                | ((iData[iPos - 2] & 0xFF) << 16) | ((iData[iPos - 3] & 0xFF) << 8) | (iData[iPos - 4] & 0xFF));
    }

    /**
     * 无符号16位整数
     * small-endian
     *
     * @return 2字节无符号16位整数 (小字节在前)
     */
    public int readU16LE() {
        if (iPos + 2 > iSize) {
            setBad(true);
            return 0;
        }
        iPos += 2;
        return ((iData[iPos - 1] & 0xFF) << 8) | (iData[iPos - 2] & 0xFF);
    }

    /**
     * 有符号32位整数
     * small-endian
     *
     * @return 4字节有符号32整数 (小字节在前)
     */
    public int readI32LE() {
        if (iPos + 4 > iSize) {
            setBad(true);
            return 0;
        }
        iPos += 4;
        // Only the last byte keeps its sign, because in little-endian order it is the most
        // significant.
        return (((iData[iPos - 1]) << 24)
                | ((iData[iPos - 2] & 0xFF) << 16) | ((iData[iPos - 3] & 0xFF) << 8) | (iData[iPos - 4] & 0xFF));
    }

    /**
     * 有符号16位整数
     * small-endian
     *
     * @return 2字节有符号16整数
     */
    public int readI16LE() {
        if (iPos + 2 > iSize) {
            setBad(true);
            return 0;
        }
        iPos += 2;
        return ((iData[iPos - 1] << 8) | (iData[iPos - 2] & 0xFF));
    }


    /**
     * 有符号64位整数
     * small-endian
     *
     * @return 8字节有符号64位整数
     */
    public long readI64LE() {
        // A signed and an unsigned 64-bit value share the same bit pattern, so one routine serves
        // both.
        return readU64LE();
    }

    /**
     * 无符号64位整数
     * small-endian
     */
    public long readU64LE() {
        // Java evaluates the left operand first, so the first four bytes form the low half. For
        // example, 01 00 00 00 02 00 00 00 gives 0x200000001.
        return readU32LE() | (readU32LE() << 32);
    }


    /**
     * 读取一个字符串，UTF-8编码
     *
     * @param maxLen 最长n个字节
     * @param size   占用的字节数
     * @return 字符串数据
     */
    public String readUTF8AsString(int maxLen, int size) {
        // A zero or negative length returns an empty string without moving the cursor or setting
        // the flag.
        if (size <= 0) return "";
        // A maxLen of 0 skips the field without decoding it.
        if (maxLen == 0) {
            skip(size);
            return "";
        }
        if (size > iSize - iPos) {
            setBad(true);
            return "";
        }

        String lRet = "";
        try {
            // A negative maxLen decodes the whole field. A positive one caps the decoded bytes,
            // but the cursor still moves by size: maxLen 4 and size 10 decode 4 bytes and advance
            // 10.
            int lLen = maxLen > 0 ? maxLen : size;
            if (lLen > size) {
                lLen = size;
            }
            lRet = StringHelper.newStringUTF8(iData, iPos, lLen);
        } catch (Exception e) {
            setBad(true);
        }

        // Runs even when decoding threw, so the cursor stays aligned with the next field.
        iPos += size;
        return lRet;
    }

    /**
     * 读取字符串， UTF16, 长度为n*2
     *
     * @param maxLen 最多maxLen个字符
     * @param count  字符个数
     */
    public String readUTF16AsString(int maxLen, int count) {
        if (count <= 0) return "";

        StringBuffer sb;
        int alen = maxLen;

        if (maxLen == 0) {
            // Remaining bytes are halved because each character takes two; 7 bytes left allow at
            // most 3 characters.
            if (count > (iSize - iPos) / 2) setBad(true);
            else skip(count * 2);
            return "";
        }

        sb = new StringBuffer();
        if (count > (iSize - iPos) / 2) {
            setBad(true);
            return "";
        }

        // A negative maxLen, or one above count, reads every character.
        if (alen <= 0) {
            alen = count;
        } else if (alen > count) {
            alen = count;
        }

        for (int i = 0; i < alen; i++) {
            // Each UTF-16 unit is read big-endian.
            char c = (char) readU16();
            sb.append(c);
        }

        // Characters beyond the cap are skipped, so the cursor ends after all count characters.
        if (count > alen) {
            skip((count - alen) * 2);
        }

        return sb.toString();
    }

    /**
     * 跳过一段带长度前缀的数据, 长度单位为字节
     *
     * @param aSourceLen 长度宽度
     */
    public void skipWithByteLength(int aSourceLen) {
        int lLen;

        // The prefix width must be 1, 2 or 4; any other width sets the flag and reads nothing.
        switch (aSourceLen) {
            case 4:
                lLen = readI32();
                break;
            case 2:
                lLen = readU16();
                break;
            case 1:
                lLen = readU8();
                break;
            default:
                setBad(true);
                return;
        }
        // If the prefix read failed, lLen is 0 and the skip does nothing.
        skip(lLen);
    }

    /**
     * 跳过UTF-16字符串, 长度单位为字符
     *
     * @param aSourceLen 长度宽度
     */
    public void skipWithUTF16Length(int aSourceLen) {
        int lLen;

        switch (aSourceLen) {
            case 4:
                lLen = readI32();
                break;
            case 2:
                lLen = readU16();
                break;
            case 1:
                lLen = readU8();
                break;
            default:
                setBad(true);
                return;
        }
        // The character count is checked against half the remaining bytes before skipping 2 bytes
        // per character.
        if (lLen > (iSize - iPos) / 2) setBad(true);
        else skip(lLen * 2);
    }


    /**
     * 读取一个UTF16字符串，长度前缀是字节数
     *
     * @param maxLen      最多读取的字符数
     * @param sourceWidth 长度宽度
     * @return 读取到的字符串
     */
    public String readUTF16AsStringWithByteLength(int maxLen, int sourceWidth) {
        int lLen;

        switch (sourceWidth) {
            case 4:
                lLen = readI32();
                break;
            case 2:
                lLen = readU16();
                break;
            case 1:
                lLen = readU8();
                break;
            default:
                setBad(true);
                return "";
        }

        // The byte count is halved, and an odd count rounds down: 7 bytes give 3 characters, or 6
        // bytes read.
        return readUTF16AsString(maxLen, lLen >> 1);
    }


    /**
     * 读取一个UTF16字符串，长度前缀是ULEB128编码的字节数
     *
     * @param maxLen 最多读取的字符数
     * @return 读取到的字符串
     */
    public String readUTF16AsStringWithULEB128ByteLength(int maxLen) {
        long lLen = readULEB128();
        // The cast binds before >>, so the long length is truncated to int and then halved.
        return readUTF16AsString(maxLen, (int) lLen >> 1);
    }


    /**
     * 从包里读取UTF16字符串，长度前缀是字符数
     *
     * @param maxLen      最多读取的字符数
     * @param sourceWidth 长度宽度
     */
    public String readUTF16AsStringWithLength(int maxLen, int sourceWidth) {
        int lLen;

        switch (sourceWidth) {
            case 4:
                lLen = readI32();
                break;
            case 2:
                lLen = readU16();
                break;
            case 1:
                lLen = readU8();
                break;
            default:
                setBad(true);
                return "";
        }

        return readUTF16AsString(maxLen, lLen);
    }

    /**
     * 读取一个UTF16字符串，长度前缀是ULEB128编码的字符数
     *
     * @param maxLen 最多读取的字符数
     * @return 读取到的字符串
     */
    public String readUTF16AsStringWithULEB128Length(int maxLen) {
        long lLen = readULEB128();
        return readUTF16AsString(maxLen, (int) lLen);
    }


    /**
     * 读取带长度前缀的UTF16字符串, 长度为字符数
     *
     * @param size 长度宽度
     */
    public String readUTF16AsStringWithLength(int size) {
        // Passing -1 means no cap on the number of characters.
        return readUTF16AsStringWithLength(-1, size);
    }

    /**
     * 读取变长的UTF16字符串
     */
    public String readUTF16AsStringWithULEB128Length() {
        return readUTF16AsStringWithULEB128Length(-1);
    }


    /**
     * 从包里读取UTF8字符串，长度前缀是字节数
     *
     * @param maxLen      最多读取的字节数
     * @param sourceWidth 长度宽度
     */
    public String readUTF8AsStringWithLength(int maxLen, int sourceWidth) {
        int lLen;

        switch (sourceWidth) {
            case 4:
                lLen = readI32();
                break;
            case 2:
                lLen = readU16();
                break;
            case 1:
                lLen = readU8();
                break;
            default:
                setBad(true);
                return "";

        }

        return readUTF8AsString(maxLen, lLen);
    }

    /**
     * 读取变长的UTF8字符串
     */
    public String readUTF8AsStringWithULEB128Length() {
        // Passing -1 decodes the whole field.
        return readUTF8AsStringWithULEB128Length(-1);
    }

    /**
     * 读取一个UTF8字节串
     *
     * @param maxLen 字符串最多取的长度
     */
    public String readUTF8AsStringWithULEB128Length(int maxLen) {
        long lLen = readULEB128();
        return readUTF8AsString(maxLen, (int) lLen);
    }

    /**
     * 读取带长度前缀的UTF8字符串
     *
     * @param sourceWidth 长度宽度
     */
    public String readUTF8AsStringWithLength(int sourceWidth) {
        return readUTF8AsStringWithLength(-1, sourceWidth);
    }


    /**
     * 数据读指针定位
     *
     * @param aOffset    偏移
     * @param aDirection 0是从开头跳offset个字节；1是从当前位置跳offset个字节；2是从结尾跳offset个字节
     */
    public void seek(int aOffset, int aDirection) {
        switch (aDirection) {
            case BEGIN:
                // An offset of 0 puts the cursor back at iBase.
                iPos = iBase + aOffset;
                // Only overshooting the end is flagged here. END instead checks against
                // iBase.
                if (iPos > iSize) {
                    setBad(true);
                }
                break;
            case CUR:
                iPos += aOffset;
                if (iPos > iSize) {
                    setBad(true);
                }
                break;
            case END:
                // The offset counts backwards from the exclusive end, so 0 places the cursor at
                // iSize with nothing left to read.
                iPos = iSize - aOffset;
                if (iPos < iBase) {
                    setBad(true);
                }
                break;
            // An unknown direction sets the flag and leaves the cursor where it was.
            default:
                setBad(true);
        }
    }

    /**
     * 读取一个byte数组
     *
     * @param sourceWidth 长度宽度
     */
    public byte[] readBytesWithLength(int sourceWidth) {
        int lLen;
        switch (sourceWidth) {
            case 4:
                lLen = readI32();
                break;
            case 2:
                lLen = readU16();
                break;
            case 1:
                lLen = readU8();
                break;
            default:
                setBad(true);
                return ByteArrayHelper.ZERO_BYTES;
        }

        // The prefix must be 1, 2 or 4 bytes wide; readBytes then checks the length against the
        // remaining bytes.
        return readBytes(lLen);
    }

    /**
     * 读取一个byte数组，长度前缀是ULEB128编码
     *
     * @return 字节数组
     */
    public byte[] readBytesWithULEB128Length() {
        return readBytes((int) readULEB128());
    }


    /**
     * 读取无符号变长整数(ULEB128)
     */
    public long readULEB128() {
        long lValue = 0;
        int lShift = 0;
        // Seven bits per byte, low group first. For example, E5 8E 26 gives 101 + (14 << 7) + (38
        // << 14) = 624485.
        while (iPos < iSize) {
            byte b = iData[iPos++];
            lValue |= ((long) (b & 0x7f)) << lShift;
            if ((b & 0x80) == 0) {
                return lValue;
            }
            lShift += 7;
        }
        // Reached only when the data ends before a byte with a clear high bit. The cursor is then
        // left at iSize.
        setBad(true);
        return 0;
    }

    /**
     * 读取有符号变长整数(SLEB128)
     */
    public long readSLEB128() {
        long lValue = 0;
        int lShift = 0;
        while (iPos < iSize) {
            byte b = iData[iPos++];
            lValue |= ((long) (b & 0x7f)) << lShift;
            if ((b & 0x80) == 0) {
                // Bit 0x40 of the last byte is the sign, and ones fill every bit above the groups
                // read. For example, the single byte 0x7F gives -1. The limit of 56 keeps the
                // shift below 64.
                if ((b & 0x40) != 0 && lShift <= 56) {
                    lValue |= -1L << (lShift += 7);
                }
                return lValue;
            }
            lShift += 7;
        }
        setBad(true);
        return 0;
    }


}
