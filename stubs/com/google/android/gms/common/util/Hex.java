package com.google.android.gms.common.util;

// Stand-in for Play services' Hex: only the members that the SoftPOS code calls.
public class Hex {
    public static String bytesToStringUppercase(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append(String.format("%02X", b));
        }
        return builder.toString();
    }
}
