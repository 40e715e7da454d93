package com.printer.poslibrary.utils;

import java.nio.charset.StandardCharsets;

public class DataMatrixUtils {

    /**
     * Pairs are stored as exact "(d1, d2)" text because ifExistD1D2 matches them by substring, so
     * the comma, the single space and the parentheses must stay as written.
     */
    public static String d1_d2_1 = "(0, 0), (10, 10), (12, 12), (14, 14), (16, 16), (18, 18), (20, 20), " +
            "(22, 22), (24, 24), (26, 26), (32, 32), (36, 36), (40, 40), (44, 44), (48, 48), (52, 52)," +
            " (64, 64), (72, 72), (80, 80), (88, 88), (96, 96), (104, 104), (120, 120), (132, 132)";

    public static String d1_d2_2 = "(8, 0), (8, 18), (8, 32), (12, 0), (12, 26), (12, 36), (16, 0), (16, 36)";

    /**
     * Writes the GS ( k prefix 0x1D 0x28 0x6B into data[0..2] and returns 3, the index where the
     * caller continues.
     */
    public static int writeHeader(byte[] data) {
        int i = 0;
        data[i++] = (byte) 0x1d;
        data[i++] = (byte) 0x28;
        data[i++] = (byte) 0x6b;
        return i;
    }

    /**
     * Set DataMatrix size.
     * @param imageType 0 or 48 for square, otherwise rectangular
     * @param d1 Specifies the number of modules in the vertical direction of the 2D symbol
     * @param d2 Specifies the number of modules in the horizontal direction of the 2D symbol
     * @return bytes
     */
    public static byte[] getDataMatrixInfoCmd666(int imageType, int d1, int d2) {
        // 10 bytes: 3 prefix, 2 length bytes, then the 5 bytes the length counts.
        byte[] data = new byte[10];
        int i = 0;
        i = writeHeader(data);
        data[i++] = (byte) 0x05;
        data[i++] = (byte) 0x00;
        data[i++] = (byte) 0x36;
        data[i++] = (byte) 0x42;
        // Each value is cast to byte, so only its low 8 bits are sent. No range check is made
        // here; ifExistD1D2 checks a d1/d2 pair separately.
        data[i++] = (byte) imageType;
        data[i++] = (byte) d1;
        data[i++] = (byte) d2 ;
        return data;
    }

    /**
     * Set DataMatrix magnification.
     * @param magnification magnification
     * @return bytes
     */
    public static byte[] getDataMatrixInfoCmd667(int magnification) {
        byte[] data = new byte[8];
        int i = 0;
        i = writeHeader(data);
        data[i++] = (byte) 0x03;
        data[i++] = (byte) 0x00;
        data[i++] = (byte) 0x36;
        data[i++] = (byte) 0x43;
        data[i++] = (byte) magnification ;
        return data;
    }

    /**
     * Register the DataMatrix data.
     * @param sampleStr sample
     * @return bytes
     */
    public static byte[] getDataMatrixInfoCmd680(String sampleStr) {
        // The length is counted in UTF-8 bytes, not characters, so non-ASCII text gives more bytes
        // than chars.
        byte[] bytes = sampleStr.getBytes(StandardCharsets.UTF_8);
        int length = bytes.length;
        // 8 = 3 prefix + 2 length bytes + the 3 fixed bytes 0x36 0x50 0x30.
        byte[] data = new byte[8 + length];
        int i = 0;
        i = writeHeader(data);
        // Little-endian length of everything after these two bytes: 3 fixed bytes plus the data.
        // For example, 10 data bytes give 13, sent as 0x0D 0x00. Only the low 16 bits are kept.
        data[i++] = (byte) ((length+3) & 0xff);
        data[i++] = (byte) (((length+3) & 0xff00) >> 8);
        data[i++] = (byte) 0x36;
        data[i++] = (byte) 0x50;
        data[i++] = (byte) 0x30;

        for(int j = 0 ; j < length ; j++) {
            data[i++] = bytes[j];
        }
        return data;
    }

    /**
     * Prints the DataMatrix data.
     * @return bytes
     */
    public static byte[] getDataMatrixInfoCmd681() {
        byte[] data = new byte[8];
        int i = 0;
        i = writeHeader(data);
        data[i++] = (byte) 0x03;
        data[i++] = (byte) 0x00;
        data[i++] = (byte) 0x36;
        data[i++] = (byte) 0x51;
        data[i++] = (byte) 0x30;
        return data;
    }

    /**
     * Delete the registered DataMatrix data.
     * @return bytes
     */
    public static byte[] getDataMatrixInfoCmd682() {
        byte[] data = new byte[8];
        int i = 0;
        i = writeHeader(data);
        data[i++] = (byte) 0x03;
        data[i++] = (byte) 0x00;
        data[i++] = (byte) 0x36;
        data[i++] = (byte) 0x52;
        data[i++] = (byte) 0x30;

        return data;
    }

    /**
     * Verify whether the given DataMatrix d1,d2 is valid.
     */
    public static boolean ifExistD1D2(int imageType, int d1, int d2) {
        boolean isValid = false;
        if (imageType == 0 || imageType == 48) {
            isValid = d1_d2_1.contains("(" + d1 + ", " + d2 + ")");
        } else {
            isValid = d1_d2_2.contains("(" + d1 + ", " + d2 + ")");
        }
        return isValid;
    }

}
