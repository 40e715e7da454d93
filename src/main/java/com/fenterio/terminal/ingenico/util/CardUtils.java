package com.fenterio.terminal.ingenico.util;

public class CardUtils {
    public static String[] splitCardholderName(String string0) { return null; } //GEN
    public static String extractKsn(String string0) { return null; } //GEN
    public static String extractEncryptedTracks(String string0) { return null; } //GEN
    public static boolean extractEncryptedTrack(String string0) { return false; } //GEN??
    public static boolean isChipServiceCode(String string0) { return false; } //GEN
}
