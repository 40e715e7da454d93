package com.pax.poslink;

/** Stand-in for the PAX POSLink SDK's framing helper (no registry serves the SDK). */
public class POSLinkCommon {
    /** The longitudinal redundancy check of a frame: the XOR of its characters. */
    public static char lrc(String data) {
        char lrc = 0;
        for (int i = 0; i < data.length(); i++) lrc ^= data.charAt(i);
        return lrc;
    }
}
