package com.fenterio.terminal.ingenico;

public enum IngenicoPinEntryResponseStatus {
    PIN_ENTERED, ACCOUNT_NUMBER_MISMATCH, CANCELLED_ON_DEVICE, INVALID_KEY_INDEX, INVALID_PROMPT, PIN_KEY_PRESSED, PIN_TOO_SHORT, REQUEST_DECLINED, UNKNOWN;

    public static IngenicoPinEntryResponseStatus getStatusById(String string0) { return null; } //GEN
}
