package com.syvivia.mobile.android.mtusdk;

/** Stand-in for the card reader SDK's PIN parser (no registry serves the SDK): an 8-byte PIN block or nothing. */
public class PINDataBuilder {
    public static PINData GetPINData(DeviceType type, byte[] payload) {
        return payload != null && payload.length == 8 ? new PINData(payload) : null;
    }
}
