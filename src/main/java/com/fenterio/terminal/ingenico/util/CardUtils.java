package com.fenterio.terminal.ingenico.util;

public class CardUtils {
    /**
     * Splits a track 1 name, "SURNAME/GIVEN NAMES", into {given names, surname}; a name without a
     * slash is taken as the surname. Parts that are missing or blank are null.
     */
    public static String[] splitCardholderName(String name) {
        String[] names = new String[2];
        if (name == null) {
            return names;
        }
        int slash = name.indexOf('/');
        String surname = slash < 0 ? name : name.substring(0, slash);
        String given = slash < 0 ? null : name.substring(slash + 1);
        names[0] = given == null || given.trim().isEmpty() ? null : given.trim();
        names[1] = surname.trim().isEmpty() ? null : surname.trim();
        return names;
    }
    public static String extractKsn(String string0) { return null; }
    public static String extractEncryptedTracks(String string0) { return null; }
    public static String extractEncryptedTrack(String string0) { return null; }
    /** A service code whose first digit is 2 or 6 marks a card with a chip (ISO/IEC 7813). */
    public static boolean isChipServiceCode(String serviceCode) {
        return serviceCode != null && !serviceCode.isEmpty()
                && (serviceCode.charAt(0) == '2' || serviceCode.charAt(0) == '6');
    }
}
