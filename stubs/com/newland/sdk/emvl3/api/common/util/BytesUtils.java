// Stand-in for the Newland terminal SDK (a device SDK, not rebuilt): called members only.
package com.newland.sdk.emvl3.api.common.util;

public class BytesUtils {
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    public static String bcdToString(byte[] bcd) {
        return bytesToHex(bcd);
    }

    public static byte[] hexToBytes(String hex) {
        if (hex == null) {
            return new byte[0];
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    /** Packs digits two to a byte; an odd count is padded with 0, on the left when padLeft. */
    public static byte[] str2bcd(String digits, boolean padLeft) {
        if (digits == null) {
            return new byte[0];
        }
        String even = digits.length() % 2 == 0 ? digits : (padLeft ? "0" + digits : digits + "0");
        return hexToBytes(even);
    }
}
