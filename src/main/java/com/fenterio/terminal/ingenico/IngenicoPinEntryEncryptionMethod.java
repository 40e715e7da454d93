package com.fenterio.terminal.ingenico;

public enum IngenicoPinEntryEncryptionMethod {
    DUKPT;
    public static IngenicoPinEntryEncryptionMethod getMethodById(String string0) { return null; } //GEN
}
