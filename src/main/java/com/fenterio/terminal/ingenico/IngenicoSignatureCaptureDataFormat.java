package com.fenterio.terminal.ingenico;

public enum IngenicoSignatureCaptureDataFormat {
    BYTE_3_ASCII, LEGACY_BASE_64;
    public static IngenicoSignatureCaptureDataFormat getDataFormatTypeById(String string0) { return null; } //GEN
}
