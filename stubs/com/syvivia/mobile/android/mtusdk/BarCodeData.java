package com.syvivia.mobile.android.mtusdk;

/** Stand-in for the card reader SDK's barcode read (no registry serves the SDK). */
public class BarCodeData {
    private final byte[] data;

    BarCodeData(byte[] data) { this.data = data; }

    public byte[] Data() { return data; }
}
