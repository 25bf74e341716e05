package com.qq.ads.rewarded;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public final class SHAUtil {
    private SHAUtil() {
    }

    /** A fresh random token for one load of the user's ads, as 64 hex digits. */
    public static String getRandomStr(String openId) {
        return getSHA256(openId + UUID.randomUUID());
    }

    /** The SHA-256 of the text's UTF-8 bytes, in lowercase hex. */
    public static String getSHA256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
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
