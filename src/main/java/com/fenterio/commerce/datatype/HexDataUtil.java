package com.fenterio.commerce.datatype;

import java.math.BigInteger;
import java.util.Arrays;

public class HexDataUtil {
    /**
     * Converts a byte array to a HexString
     *
     * @param bytes byte array to be converted to String, cannot be null
     * @return String of hex values
     */
    public static String byteArrayToHexString(byte bytes[]) {
        StringBuilder builder = new StringBuilder();

        for (byte b : bytes) {
            // Masking yields 0..255, so each byte becomes exactly two lowercase digits. For
            // example, -1 gives "ff" and 10 gives "0a". An empty array gives "".
            builder.append(String.format("%02x", b & 0xFF));
        }

        return builder.toString();
    }

    /**
     * Converts a hex string to byte array
     *
     * @param s string to be converted to a byte array. This cannot be null
     * @return byte array
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        int counter = 0;
        // Two characters are read per step, so an odd-length string throws
        // StringIndexOutOfBoundsException on the last digit.
        for (int i = 0; i < len; i += 2) {
            byte temp = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));

            // skip empty unicode
            if (temp != (byte) 0) {
                data[counter++] = temp;
            }
        }

        return Arrays.copyOf(data, counter);
    }

    public static String hexStringToString(String data){
        if (data != null) {
            // Decodes with the platform default charset. Null input returns null instead of
            // throwing.
            return new String(HexDataUtil.hexStringToByteArray(data));
        }

        return null;
    }

    public static String hexStringToBinaryString(String hexString, int length) {
        // BigInteger drops leading zeros, and the format pads on the left with '0' up to length.
        // For example, "0A" with length 8 gives "1010" and then "00001010". A result longer than
        // length is not truncated.
        BigInteger myBigInt = new BigInteger(hexString, 16);
        String binaryString = myBigInt.toString(2);
        String formatExecutor = "%" + length + "s";
        return String.format(formatExecutor, binaryString).replace(' ', '0');
    }

    public static void main(String[] args) {
        String hexString = "3B343736313733000000000000303031303D31383132323031000000000000000000003F";
        hexStringToString(hexString);
    }
}
