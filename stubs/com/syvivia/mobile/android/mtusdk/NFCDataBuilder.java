package com.syvivia.mobile.android.mtusdk;

import java.util.Arrays;

/**
 * Stand-in for the card reader SDK's NFC parsers (no registry serves the SDK), in this stand-in's
 * own layout. A read is one flag byte (1 = encrypted) then the data, the last 10 bytes of
 * encrypted data being its KSN. An APDU answer ends in its two status bytes, which are its
 * response; the rest is clear data.
 */
public class NFCDataBuilder {
    public static NFCData GetNFCData(DeviceType type, byte[] payload) {
        if (payload == null || payload.length < 1) return null;
        byte[] body = Arrays.copyOfRange(payload, 1, payload.length);
        if (payload[0] != 1) return new NFCData(false, body, null, null);
        int split = Math.max(0, body.length - 10);
        return new NFCData(true, Arrays.copyOf(body, split), Arrays.copyOfRange(body, split, body.length), null);
    }

    public static NFCData GetNFCRAPDUData(DeviceType type, byte[] payload) {
        if (payload == null || payload.length < 2) return null;
        int split = payload.length - 2;
        return new NFCData(false, Arrays.copyOf(payload, split), null, Arrays.copyOfRange(payload, split, payload.length));
    }
}
