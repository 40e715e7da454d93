package com.syvivia.mobile.android.mtusdk;

/** Stand-in for the card reader SDK's NFC event parser (no registry serves the SDK): "Event" or "Event,detail". */
public class NFCEventBuilder {
    public static NFCEvent GetEventValue(String text) {
        return text == null ? null : Builders.named(NFCEvent.class, text.split(",")[0]);
    }

    public static String GetDetail(String text) {
        if (text == null || !text.contains(",")) return null;
        return text.substring(text.indexOf(',') + 1).trim();
    }
}
