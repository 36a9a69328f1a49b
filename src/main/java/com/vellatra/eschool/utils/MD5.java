/*
 * Hashes text with MD5 and returns the digest as hex.
 */
package com.vellatra.eschool.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    /**
     * The MD5 of the UTF-8 bytes of string, as 32 lowercase hex digits.
     */
    public static String stringToMD5(String string) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this checked case is rethrown unchecked.
            throw new RuntimeException(e);
        }
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Masking maps a signed byte to 0 to 255, so -1 prints as ff; %02x pads 10 to 0a,
            // which keeps the 16 bytes at 32 digits.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
