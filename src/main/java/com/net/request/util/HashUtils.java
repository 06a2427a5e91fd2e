/*
 * Turns text into a lower-case hexadecimal MD5 digest, which AppConfig.verifySerialNumber compares
 * against a serial number's Checknum.
 */
package com.net.request.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * Lower-case hex MD5 of the UTF-8 text; a new digest per call, so it is safe on many threads.
     */
    public static String hash(String text) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // The checked lookup failure is rethrown as an unchecked exception, so callers need no
            // try block.
            throw new IllegalStateException(e);
        }
        byte[] bytes = digest.digest(text.getBytes(StandardCharsets.UTF_8));
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask is needed because bytes are signed: 0xA7 is -89, and -89 >> 4 is
            // sign-extended, but & 0x0f keeps 0xA, giving 'a' and then '7'; 16 digest bytes give
            // 32 chars.
            chars[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
            chars[i * 2 + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(chars);
    }
}
