// Part of the stand-in for the app's server, which can't be had: reads the passwords the app
// encrypts with Des2.encrypt (DES/CBC/PKCS5Padding, key and IV = the first 8 UTF-8 bytes of the key,
// UPPERCASE hex).
package com.vellatra.eschool.server;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class Des {

    private Des() {
    }

    /**
     * The plain text, or null when hex is not a cipher text of that key.
     */
    static String decrypt(String hex, String key) {
        try {
            byte[] k = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8);
            byte[] data = new byte[hex.length() / 2];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "DES"), new IvParameterSpec(k));
            return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
