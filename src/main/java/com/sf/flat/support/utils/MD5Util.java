package com.sf.flat.support.utils;

import java.security.MessageDigest;

public class MD5Util {

    /**
     * The MD5 of s's UTF-8 bytes as 32 lower-case hex digits, or null on failure.
     */
    public static String MD5(String s) {
        try {
            // A null s also ends in the catch and returns null.
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StringHelper.charsetUTF8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // & 0xFF makes the byte unsigned, so %02x always gives two digits; for example,
                // byte -1 gives ff.
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
