/*
 * Static helpers: an XOR checksum over a prefix of a byte array and an uppercase hex rendering of
 * a byte array.
 */
package com.misalia.serialAdapter.tools;

public class Util {

    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    // XOR of the first Len bytes
    public static byte CalcLRC(byte Data[], int Len){
        byte b=0;
        int i;

        // A Len of 0 or less gives 0; a Len above Data.length throws
        // ArrayIndexOutOfBoundsException.
        for (i = 0; i < Len; i++)
            b ^= Data[i];

        return (byte) (b & 0xFF);
    }


    public static String bytesToHex(byte[] bytes) {
        // A null array yields the text "null array" rather than an exception.
        if (bytes == null){
            return "null array" ;
        }
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking turns a negative byte such as -1 into 255, so both nibbles are 15 and the
            // output is "FF".
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
}
