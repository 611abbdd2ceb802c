package com.jallenor.cn.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a text.
 */
public class EncryptUtils {

    /**
     * The MD5 of the UTF-8 bytes of data as 32 lower-case hex digits. The password login hashes
     * this text again (with the server's salt appended), so its case must be the one the server
     * hashes too; lower case is what common MD5 hex helpers give.
     */
    public static String encryptMD5ToString(String data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
