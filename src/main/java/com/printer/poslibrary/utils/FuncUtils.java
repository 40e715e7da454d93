/*
 * Static helpers for printer byte data: little-endian integer decoding, byte-to-text and hex
 * conversions, array joining and slicing, a lookup in a fixed code table, and appending a check
 * digit to EAN and UPC digits. The methods share no state beyond that constant table.
 */
package com.printer.poslibrary.utils;

import com.printer.poslibrary.enumerate.BarcodeType;

public class FuncUtils {

    /**
     * Ten rows of ten bytes, read only through getCode; indexes outside 0 to 9 throw
     * ArrayIndexOutOfBoundsException.
     */
    public static byte[][] codeTable = {
            {0x64, 0x38, 0x54, (byte) 0x82, 0x46, 0x22, 0x31, 0x62, 0x43, 0x77},
            {0x39, 0x49, 0x54, 0x43, 0x54, (byte) 0x82, 0x17, 0x37, (byte) 0x93, (byte) 0x88},
            {0x31, 0x57, 0x24, 0x55, 0x06, (byte) 0x88, 0x77, 0x04, 0x74, 0x42},
            {0x59, 0x16, (byte) 0x95, 0x55, 0x67, 0x19, (byte) 0x98, 0x10, 0x50, (byte) 0x95},
            {0x29, 0x78, 0x64, 0x56, 0x07, (byte) 0x82, 0x52, 0x42, 0x07, 0x45},
            {0x44, 0x09, 0x47, 0x27, (byte) 0x96, 0x54, 0x49, 0x17, 0x46, 0x72},
            {0x46, 0x44, 0x17, 0x16, 0x58, 0x09, 0x79, (byte) 0x83, (byte) 0x86, 0x16},
            {0x75, (byte) 0x84, 0x16, 0x07, 0x44, (byte) 0x99, (byte) 0x83, 0x11, 0x46, 0x36},
            {0x74, (byte) 0x82, (byte) 0x97, 0x77, 0x77, (byte) 0x81, 0x07, 0x45, 0x32, 0x64},
            {0x12, (byte) 0x83, 0x39, 0x50, 0x08, 0x30, 0x42, 0x34, 0x07, (byte) 0x96},
    };

    public static int twoBytesToInteger(byte[] data) {
        // Little-endian: {0x34, 0x12} gives 0x1234, which is 4660; only the first two bytes are
        // read.
        return (data[0]&0xff) + (((data[1]&0xff)<<8));
    }

    public static int getIntFromBytes(final byte[] bytes) {
        // Little-endian over the first four bytes, so bytes[3] becomes the top byte, and 0x80
        // there gives a negative int.
        return  (bytes[3]&0xff)<<24|
                (bytes[2]&0xff)<<16|
                (bytes[1]&0xff)<<8|
                (bytes[0]&0xff);
    }

    /**
     * Convert byte array to string, stopping at the first zero byte, so it's used to
     * convert byte array data like this {65, 66, 0, 0} to string "AB".
     */
    public static String ASCIIToStr(byte[] bytes) {
        StringBuilder buf = new StringBuilder();
        for (byte aByte : bytes) {
            if (aByte == (byte)0) {
                break;
            }
            // Parsing the byte's decimal text gives back the same signed value, so a negative byte
            // becomes a char from 0xFF80 to 0xFFFF, not from 0x80 to 0xFF.
            buf.append((char) Integer.parseInt(String.valueOf(aByte)));
        }
        return buf.toString();
    }

    /**
     * Convert Byte to hexadecimal string.
     */
    public static String Byte2Hex(Byte inByte) {
        // %02x prints the byte's two hex digits even when it is negative, so -1 gives "FF".
        return String.format("%02x", inByte).toUpperCase();
    }

    /**
     * Convert byte array to hexadecimal string.
     */
    public static String ByteArrToHex(byte[] inBytArr) {
        StringBuilder strBuilder = new StringBuilder();
        // Each pair is followed by a space, including the last: {0x0A, -1} gives "0A FF ".
        for (byte outBytArr : inBytArr) {
            strBuilder.append(Byte2Hex(outBytArr));
            strBuilder.append(" ");
        }
        return strBuilder.toString();
    }

    public static String ByteArrToHex(byte[] inBuff, int begin, int end) {
        StringBuilder strBuilder = new StringBuilder();
        // end is exclusive and no separator is added, so {1, 2, 3} with 0 and 2 gives "0102".
        for (int j = begin; j < end; j++) {
            strBuilder.append(Byte2Hex(inBuff[j]));
        }
        return strBuilder.toString();
    }

    /**
     * Concatenate two byte arrays.
     */
    public static byte[] byteArrMerger(byte[] bt1, byte[] bt2){
        byte[] bt3 = new byte[bt1.length+bt2.length];
        System.arraycopy(bt1, 0, bt3, 0, bt1.length);
        System.arraycopy(bt2, 0, bt3, bt1.length, bt2.length);
        return bt3;
    }

    /**
     * Convert hexadecimal to byte.
     */
    public static byte HexToByte(String inHex) {
        // "FF" parses to 255 and narrows to -1; text that is not hex throws NumberFormatException.
        return (byte) Integer.parseInt(inHex, 16);
    }

    public static int isOdd(int num) {
        return num & 0x1;
    }

    public static int HexToInt(String inHex) {
        return Integer.parseInt(inHex, 16);
    }

    public static byte[] HexToByteArr(String inHex)  {
        byte[] result;
        int hexlen = inHex.length();
        // An odd length gets a leading zero so that pairs line up: "ABC" becomes "0ABC" and yields
        // {0x0A, 0xBC}.
        if (isOdd(hexlen) == 1) {
            hexlen++;
            result = new byte[(hexlen / 2)];
            inHex = "0" + inHex;
        } else {
            result = new byte[(hexlen / 2)];
        }
        int j = 0;
        for (int i = 0; i < hexlen; i += 2) {
            result[j] = HexToByte(inHex.substring(i, i + 2));
            j++;
        }
        return result;
    }

    /**
     * Truncating array data
     */
    public static byte[] subByteArr(byte[] byteArr,int position, int length) {
        byte[] subArr = new byte[length];
        System.arraycopy(byteArr, position, subArr, 0, length);
        return subArr;
    }

    public static int byteToInt(byte b) {
        return b & 0xFF;
    }

    public static byte getCode(int idx1, int idx2) {
        return codeTable[idx1][idx2];
    }

    public static String getByteArr2Str(byte[] data) {
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            // Unlike ASCIIToStr, zero bytes are skipped wherever they occur instead of ending the
            // text.
            if (data[i] != 0x0) {
                buffer.append((char) data[i]);
            }
        }
        return buffer.toString();
    }

    public static String toHexString(int... vals) {
        String ret = "";
        for (int val : vals) {
            // Hex digits are lowercase and unpadded, and negative values print as eight digits;
            // (10, 255) gives "a ff".
            ret += Integer.toHexString(val) + " ";
        }
        return  ret.trim();
    }

    public static String getBarVerifiedStr(String orgStr, BarcodeType barcodeType) {
        String value = orgStr;
        int sum = 0;
        int len = value.length();
        int x = 0;
        // Digits are weighted by position and summed, and the check digit brings the sum to a
        // multiple of 10. For EAN8 "1234567", weights 3,1,3,... give 60, so the check digit is 0
        // and the result is "12345670".
        switch (barcodeType) {
            case EAN8:
                for (x=0; x<len; x++) {
                    sum+=(value.charAt(x)-0x30)*(x%2==0?3:1);
                }
                break;
            case EAN13:
                for (x=0; x<len; x++) {
                    sum+=(value.charAt(x)-0x30)*(x%2==0?1:3);
                }
                break;
            case UPC_A:
            case UPC_E:
                for (x=0; x<len; x++) {
                    sum+=(value.charAt(x)-0x30)*(x%2==1?1:3);
                }
                break;
        }
        // Any other barcode type leaves sum at 0, so "0" is appended; a sum already divisible by
        // 10 gives 10 here, which is written as 0.
        int verCode = 10-(sum % 10);
        value += String.valueOf(verCode==10?0:verCode);
        return value;
    }
 }
