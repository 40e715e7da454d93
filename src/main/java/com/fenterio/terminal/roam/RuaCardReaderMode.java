package com.fenterio.terminal.roam;

public enum RuaCardReaderMode {
    CHIP;
    public static Object enumSetForDefaultCardReaderModes() { return null; } //GEN??
}
