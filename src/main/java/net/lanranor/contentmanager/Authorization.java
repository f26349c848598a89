/*
 * Offers one static helper that hashes a string with MessageDigest and formats the digest bytes as
 * hex text.
 */
package net.lanranor.contentmanager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hash helper of the client.
 */
public class Authorization {

    /**
     * SHA-256 of the UTF-8 bytes of text, as lower-case hex (64 characters).
     */
    public static String sha256(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // %02x pads to two digits and formats a negative byte as its unsigned value, so
                // byte -1 gives "ff" and byte 10 gives "0a".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so the checked exception is wrapped in an
            // unchecked one instead of being declared.
            throw new IllegalStateException(e);
        }
    }
}
