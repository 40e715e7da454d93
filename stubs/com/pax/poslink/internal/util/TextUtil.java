package com.pax.poslink.internal.util;

import java.nio.charset.StandardCharsets;

/** Stand-in for the PAX POSLink SDK's text helpers (no registry serves the SDK). */
public class TextUtil {
    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /** 0 for text that is not a whole number. */
    public static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static byte[] toBytes(String text) {
        return text == null ? null : text.getBytes(StandardCharsets.UTF_8);
    }

    public static String toText(byte[] bytes) {
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }
}
