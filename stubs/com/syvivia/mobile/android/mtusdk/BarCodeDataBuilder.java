package com.syvivia.mobile.android.mtusdk;

/** Stand-in for the card reader SDK's barcode parser (no registry serves the SDK): the payload is the code. */
public class BarCodeDataBuilder {
    public static BarCodeData GetBarCodeData(DeviceType type, byte[] payload) {
        return payload == null || payload.length == 0 ? null : new BarCodeData(payload);
    }
}
