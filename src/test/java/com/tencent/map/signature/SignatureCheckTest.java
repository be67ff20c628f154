/*
 * Expects false from the check in every case: a missing, short or badly formed signature,
 * well-formed signatures that do not match KEY, and a malformed key.
 */
package com.tencent.map.signature;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class SignatureCheckTest {
    private static final String KEY = "ABCDE-FGHIJ-KLMNO-PQRST-UVWXY-Z2345";

    @Test
    public void malformedOrWrongSignaturesAreRefused() {
        a check = a.a();
        // malformed: missing, too short, a character outside the alphabet
        assertFalse(check.a(KEY, null));
        assertFalse(check.a(KEY, "ABCDEFG"));
        assertFalse(check.a(KEY, "ABCDEFGHIJKLMNOPQRSTUVWXYZ231"));
        // well formed but not the key's signature
        assertFalse(check.a(KEY, "AAAAAAAAAAAAAAAAAAAAAAAAAAAAA"));
        assertFalse(check.a(KEY, "ABCDEFGHIJKLMNOPQRSTUVWXYZ234"));
        // a malformed key
        assertFalse(check.a("ABCDEFGHIJ", "ABCDEFGHIJKLMNOPQRSTUVWXYZ234"));
    }
}
