package com.example.loginsecurity.security;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/** Hache les mots de passe avec PBKDF2 et un sel aléatoire propre à chaque hachage. */
public final class PasswordHasher {

    private static final String ALGORITHM = "PBKDF2WithHmacSHA256";
    private static final String FORMAT = "pbkdf2-sha256";
    /**
     * Written into each stored string, so a changed count still verifies older hashes at their own
     * count.
     */
    private static final int ITERATIONS = 120_000;
    private static final int SALT_BYTES = 16;
    /**
     * 256 bits make a 32-byte hash, 44 Base64 characters; the 16-byte salt takes 24.
     */
    private static final int KEY_BITS = 256;

    private final SecureRandom random = new SecureRandom();

    /**
     * The stored form is "pbkdf2-sha256$iterations$salt$hash", salt and hash in Base64, so that verify
     * needs nothing else.
     */
    public String hash(final String password) {
        // A fresh salt per call makes two hashes of the same password differ.
        final byte[] salt = new byte[SALT_BYTES];
        random.nextBytes(salt);
        final Base64.Encoder encoder = Base64.getEncoder();
        return FORMAT + "$" + ITERATIONS + "$" + encoder.encodeToString(salt) + "$"
                + encoder.encodeToString(derive(password, salt, ITERATIONS));
    }

    /** Returns false for a stored string that hash did not make. */
    public boolean verify(final String password, final String storedHash) {
        // Base64 never produces "$", so four parts mean exactly one hash; split drops trailing
        // empties, so "pbkdf2-sha256$1000$AAAA$" gives 3 parts and is refused.
        final String[] parts = storedHash.split("\\$");
        if (parts.length != 4 || !parts[0].equals(FORMAT)) {
            return false;
        }
        try {
            final Base64.Decoder decoder = Base64.getDecoder();
            final byte[] expected = decoder.decode(parts[3]);
            // NumberFormatException from parseInt is an IllegalArgumentException, so the catch
            // below takes it too.
            final byte[] actual = derive(password, decoder.decode(parts[2]), Integer.parseInt(parts[1]));
            // Arrays of different length give false; equal ones are compared without stopping at
            // the first differing byte.
            return MessageDigest.isEqual(expected, actual);
        } catch (final IllegalArgumentException malformed) {
            // Covers a bad number, bad Base64, an empty salt and a count below one.
            return false;
        }
    }

    private static byte[] derive(final String password, final byte[] salt, final int iterations) {
        final PBEKeySpec specification = new PBEKeySpec(password.toCharArray(), salt, iterations, KEY_BITS);
        try {
            return SecretKeyFactory.getInstance(ALGORITHM).generateSecret(specification).getEncoded();
        } catch (final GeneralSecurityException exception) {
            // Thrown unchecked, so callers need not catch a checked exception for a runtime
            // without the algorithm.
            throw new IllegalStateException("PBKDF2 is not available", exception);
        } finally {
            // Clears the spec's copy of the password characters even when derivation fails; the
            // caller's String is untouched.
            specification.clearPassword();
        }
    }
}
