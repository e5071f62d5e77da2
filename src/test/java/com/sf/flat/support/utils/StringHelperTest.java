/*
 * Exercises StringHelper's parsing and file helpers: decimal and 0x integers with 32-bit
 * wraparound, app ids as one hex number or a braced high-low pair, id formatting round trips,
 * splitting with trimming, integer lists with or without a default for bad entries, and writing,
 * appending and reading text files. A second test fixes the sign-before-prefix rule and which
 * inputs must throw NumberFormatException or give null.
 */
package com.sf.flat.support.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

public class StringHelperTest {

    /**
     * JUnit makes this folder before each test and deletes it after, so every file written here
     * stays inside it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void parsesNumbersIdsListsAndFiles() throws Exception {
        assertEquals(-42, StringHelper.parseInt("-42"));
        // 0xffffffff is above int's positive range yet parses as -1, so parseInt keeps the 32 bits
        // instead of rejecting the value.
        assertEquals(-1, StringHelper.parseInt("0xffffffff"));
        assertEquals(0x123456789L, StringHelper.parseLong("0x123456789"));
        // In the braced form the first 8 hex digits are the high 32 bits and the second 8 the low,
        // so 00000001 and 00000002 give 0x100000002; surrounding spaces are trimmed.
        assertEquals(Long.valueOf(0x100000002L), StringHelper.parseAppId(" {00000001-00000002} "));
        // Without braces the whole text is one hex number, so abc is 0xabc.
        assertEquals(Long.valueOf(0xabcL), StringHelper.parseAppId("abc"));
        assertEquals(0x100000002L, StringHelper.parseHexToLong("{00000001-00000002}"));
        // Formatting splits the value back into two zero-padded, upper-case 8-digit halves inside
        // braces.
        assertEquals("{0000ABCD-000000FF}", StringHelper.formatLongToHex(0xABCD000000FFL));
        assertEquals(0xABCD000000FFL, StringHelper.parseHexToLong(StringHelper.formatLongToHex(0xABCD000000FFL)));
        assertArrayEquals(new String[]{"a", "b c", "d"}, StringHelper.splitAndTrim(" a , b c ,d", ","));
        assertArrayEquals(new int[]{1, 16, -3}, StringHelper.parseStringAsIntArray("1, 0x10 ,-3", ","));
        // With the extra flag and default 7, both the unparsable x and the empty entry become 7
        // instead of throwing as the two-argument form does.
        assertArrayEquals(new int[]{1, 7, 7, 4}, StringHelper.parseStringAsIntArray("1,x,,4", ",", true, 7));

        String f = new File(tmp.getRoot(), "a.txt").getPath();
        // A third argument of true overwrites, so hello replaces old; false appends, giving hello
        // world.
        assertTrue(StringHelper.writeFileAsString(f, "old", true));
        assertTrue(StringHelper.writeFileAsString(f, "hello", true));
        assertTrue(StringHelper.writeFileAsString(f, " world", false));
        assertEquals("hello world", StringHelper.readFileAsString(new File(f), "UTF-8", 64));
        assertEquals("hello world", StringHelper.loadFileAsString(new File(f)));
        // A missing file reads as null but an empty file as the empty string, so the two cases
        // stay apart.
        assertNull(StringHelper.readFileAsString(new File(tmp.getRoot(), "none"), "UTF-8", 64));
        assertTrue(new File(tmp.getRoot(), "empty.txt").createNewFile());
        assertEquals("", StringHelper.readFileAsString(new File(tmp.getRoot(), "empty.txt"), "UTF-8", 64));
        String sub = new File(tmp.getRoot(), "sub/new.txt").getPath();
        // Writing under a folder that does not exist yet still succeeds, so the writer creates
        // parent directories.
        assertTrue(StringHelper.writeFileAsString(sub, "x", true));
        assertEquals("x", StringHelper.loadFileAsString(new File(sub)));
    }

    @Test
    public void signGoesBeforeHexAndBadTextThrows() {
        // The minus goes before 0x, and the prefix is matched in either case.
        assertEquals(-31, StringHelper.parseInt("-0x1f"));
        assertEquals(-31L, StringHelper.parseLong("-0X1F"));
        // A null, empty text, a bare sign, a bare prefix and stray characters must all throw from
        // both parsers rather than give 0.
        for (String bad : new String[]{null, "", "-", "0x", "12a", "-0xg"}) {
            try {
                StringHelper.parseInt(bad);
                fail(bad);
            } catch (NumberFormatException expected) {
            }
            try {
                StringHelper.parseLong(bad);
                fail(bad);
            } catch (NumberFormatException expected) {
            }
        }
        try {
            // In the two-argument form one bad entry fails the whole list.
            StringHelper.parseStringAsIntArray("1,x", ",");
            fail();
        } catch (NumberFormatException expected) {
        }
        // Malformed ids give null rather than throwing, unlike the plain number parsers.
        assertNull(StringHelper.parseAppId("1-2-3"));
        assertNull(StringHelper.parseAppId("{zz}"));
    }
}
