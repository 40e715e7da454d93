package com.fenterio.terminal.ingenico;

public enum IngenicoPinSessionKeyLoadResponseStatus {
    SUCCESS;
    public static IngenicoPinSessionKeyLoadResponseStatus getStatusById(String string0) { return null; } //GEN
}
