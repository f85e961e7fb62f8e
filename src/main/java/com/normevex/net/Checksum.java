/*
 * Computes the lowercase hex MD5 digest of text or bytes. Strings are hashed as UTF-8, so equal
 * text always gives the same 32-character result.
 */
package com.normevex.net;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Checksum {

    //MD5 十六进制
    public static String compute(String text) {
        return compute(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String compute(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                // b & 0xff turns the signed byte into 0..255, so -1 prints as "ff", and %02x pads
                // 15 to "0f".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is expected on every JVM and on Android, so this rethrows unchecked instead of
            // returning a value.
            throw new IllegalStateException(e);
        }
    }
}
