/*
 * Hashes text into a 32-character lowercase hex MD5 string.
 */
package com.dh.framework.utils;

import com.dh.logsdk.log.Log;

import java.security.MessageDigest;

public class DHSecurityUtils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * Lowercase hex MD5 of the UTF-8 bytes; "" for null.
     */
    public static String getMd5(String str) {
        if (str == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // The mask after the shift removes sign extension, so byte 0xA5 (negative in Java)
                // gives 'a' and then '5'.
                out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
                out[i * 2 + 1] = HEX[digest[i] & 0x0f];
            }
            return new String(out);
        } catch (Exception e) {
            Log.e("md5 fail: " + e);
            return "";
        }
    }
}
