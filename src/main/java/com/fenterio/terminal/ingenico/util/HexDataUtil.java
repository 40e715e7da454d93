package com.fenterio.terminal.ingenico.util;

/** The terminal library's name for the hex conversions of com.fenterio.commerce.datatype.HexDataUtil. */
public class HexDataUtil {
    public static String byteArrayToHexString(byte[] bytes) {
        return com.fenterio.commerce.datatype.HexDataUtil.byteArrayToHexString(bytes);
    }

    public static byte[] hexStringToByteArray(String hex) {
        return com.fenterio.commerce.datatype.HexDataUtil.hexStringToByteArray(hex);
    }
}
