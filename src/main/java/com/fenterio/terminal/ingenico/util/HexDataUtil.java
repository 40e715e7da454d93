package com.fenterio.terminal.ingenico.util;

public class HexDataUtil {
    public static String byteArrayToHexString(byte[] p0) { return null; } //GEN
    public static byte[] hexStringToByteArray(String string0) { return null; } //GEN??
}
