package com.fenterio.terminal.ingenico;

public enum IngenicoSignatureCaptureResponseStatus {
    KEY_PRESSED_ENTER;
    public static IngenicoSignatureCaptureResponseStatus getStatusById(String string0) { return null; } //GEN
}
