package com.fenterio.terminal.ingenico.util;

public class DataEncoder {
    public static String encode(byte[] p0, boolean p1) { return null; }
}
