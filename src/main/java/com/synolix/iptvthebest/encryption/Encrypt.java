package com.synolix.iptvthebest.encryption;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Storage encoding of profile values: Base64 of UTF-8 text. */
public class Encrypt {
    /** Decodes a stored value; null gives "", text that is not Base64 is returned as it is. */
    public static String decrypt(String value) {
        if (value == null) {
            return "";
        }
        try {
            return new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return value;
        }
    }

    /**
     * The inverse of decrypt. A null value throws. Example: "ab" becomes "YWI=".
     */
    public static String encrypt(String value) {
        return Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));
    }
}
