/*
 * Static helpers that convert between bytes, hex text and characters. encodeHex and formatHexBytes
 * give lower-case digits, and encodeHexChars and bufferToHex give upper-case ones. Each method is
 * independent and keeps no state, apart from the shared HEX_DIGITS table used by encodeHexChars.
 * decodeHex reverses encodeHex, and hexToText reads pairs of digits as single characters.
 */
package com.jalvonor.valorvp500sdk;

import java.nio.ByteBuffer;
import java.util.Arrays;

public final class HexUtil2 {

    public static String encodeHex(byte[] bArray) {

        String hexString = "";
        for (byte b : bArray) {
            int intVal = b & 0xff;
            // +0x100 даёт лишний старший разряд, substring(1) его отрезает — всегда две hex-цифры
            hexString += Integer.toString(intVal + 0x100, 16).substring(1);
        }
        return hexString;
    }

    // строка нечётной длины дополняется ведущим нулём
    public static byte[] decodeHex(String hexString) {
        int charCnt = hexString.length();
        if (charCnt % 2 != 0) {
            hexString = "0" + hexString;
            charCnt ++;
        }
        // For example "abc" is padded to "0abc" and decodes to the two bytes 0x0A and 0xBC.
        byte[] data = new byte[charCnt / 2];
        for (int i = 0; i < charCnt; i += 2)
            data[i / 2] = (byte)
                    ((Character.digit(hexString.charAt(i), 16) << 4)
                    + Character.digit(hexString.charAt(i+1), 16));
        return data;
    }

    // коды символов в hex, без дополнения нулями
    public static String stringToHexCodes(String str) {
        char[] chars = str.toCharArray();
        StringBuilder hex = new StringBuilder();
        for (char aChar : chars) {
            // Codes below 0x10 come out as a single digit, for example '\n' gives "a", so the
            // output cannot be split back into characters.
            hex.append(Integer.toHexString((int) aChar));
        }
        return hex.toString();
    }

    // только записанная часть буфера, до position()
    public static String bufferToHex(final ByteBuffer buffer) {
        int length = buffer.position();
        final byte[] bytes = Arrays.copyOfRange(buffer.array(), 0, length);
        return encodeHexChars(bytes);
    }

    public static String formatHexBytes(byte[] origin) {
        StringBuilder hexBuilder = new StringBuilder();
        for (byte b : origin) {
            // A negative byte such as -1 is formatted as the unsigned "ff", so every byte yields
            // exactly two digits.
            hexBuilder.append(String.format("%02x", b));
        }
        return hexBuilder.toString();
    }


    // каждая пара hex-цифр становится одним символом
    public static String hexToText(String s){
        StringBuilder output = new StringBuilder("");
        for (int i = 0; i < s.length(); i += 2) {
            // The input must have an even length, because the last substring would run past the
            // end of an odd-length string and throw.
            String str = s.substring(i, i + 2);
            output.append((char)Integer.parseInt(str, 16));
        }
        return output.toString();
    }

    public static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * The high nibble is written first, so 0xAB becomes "AB"; the result is always twice the byte
     * count.
     */
    public static String encodeHexChars(final byte[] bytes) {
        final char[] hexChars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            final int v = bytes[i] & 0xFF;
            hexChars[i * 2] = HEX_DIGITS[v >>> 4];
            hexChars[i * 2 + 1] = HEX_DIGITS[v & 0x0F];
        }
        return new String(hexChars);
    }

}
