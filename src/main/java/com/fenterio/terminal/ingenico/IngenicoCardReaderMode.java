package com.fenterio.terminal.ingenico;

public enum IngenicoCardReaderMode {
    CHIP_CONTACT, CHIP_PROXIMITY, MANUAL_ENTRY, MOBILE, MSD_PROXIMITY, SWIPE;
    public static Object enumSetForDefaultCardReaderModes() { return null; } //GEN??
}
