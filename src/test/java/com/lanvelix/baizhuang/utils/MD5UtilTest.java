/*
 * Checks MD5Util's two forms against MD5 of "abc": MD5 gives uppercase hex, md532 gives lowercase,
 * and md532 returns null for null.
 */
package com.lanvelix.baizhuang.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class MD5UtilTest {
    @Test
    public void digestsAKnownInputInBothForms() {
        assertEquals("900150983CD24FB0D6963F7D28E17F72", MD5Util.MD5("abc"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.md532("abc"));
        assertNull(MD5Util.md532(null));
    }
}
