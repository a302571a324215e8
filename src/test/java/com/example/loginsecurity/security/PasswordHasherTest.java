/*
 * Checks that two hashes of one password differ because of the salt, that a hash verifies, and
 * that verify rejects strings hash could not have made.
 */
package com.example.loginsecurity.security;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PasswordHasherTest {

    @Test
    void hashesAreSaltedAndAStoredStringThatHashDidNotMakeNeverVerifies() {
        final PasswordHasher hasher = new PasswordHasher();
        final String stored = hasher.hash("secret1");
        assertNotEquals(stored, hasher.hash("secret1"));
        assertTrue(hasher.verify("secret1", stored));
        // Each entry tests one refusal: no separators, empty, wrong format name, non-numeric and
        // zero iterations, empty salt, and a salt that is not Base64.
        final String[] foreign = {"secret1", "", "md5$120000$AAAA$AAAA", "pbkdf2-sha256$x$AAAA$AAAA",
            "pbkdf2-sha256$0$AAAA$AAAA", "pbkdf2-sha256$1000$$AAAA", "pbkdf2-sha256$1000$!!$AAAA"};
        for (final String storedHash : foreign) {
            assertFalse(hasher.verify("secret1", storedHash), storedHash);
        }
    }
}
