package com.fenterio.terminal.ingenico;

public class IngenicoEmvErrorResponseCode {
    public static void getFromCode(String string0) { } //GEN
}
