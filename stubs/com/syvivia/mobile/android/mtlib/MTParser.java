package com.syvivia.mobile.android.mtlib;

import java.nio.charset.StandardCharsets;

/** Stand-in for the card reader SDK's text helpers (no registry serves the SDK). */
public class MTParser {
    /** The length bytes from offset as ASCII text. */
    public static String getTextString(byte[] data, int offset, int length) {
        return new String(data, offset, length, StandardCharsets.US_ASCII);
    }
}
