package com.syvivia.mobile.android.mtlib;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the card reader SDK's TLV builder (no registry serves the SDK). Its own layout: the
 * masked tracks 1 to 3, the KSN and the device serial, each present one as a one-byte tag (1 to
 * 5), a one-byte length and the ASCII value, all as upper-case hex.
 */
public class MTPayloadBuilder {
    public static String buildTLVPayload(IMTCardData cardData) {
        String[] values = {cardData.getTrack1Masked(), cardData.getTrack2Masked(), cardData.getTrack3Masked(),
                cardData.getKSN(), cardData.getDeviceSerial()};
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (values[i] == null || values[i].isEmpty()) continue;
            byte[] value = values[i].getBytes(StandardCharsets.US_ASCII);
            hex.append(String.format("%02X%02X", i + 1, Math.min(value.length, 255)));
            for (int k = 0; k < Math.min(value.length, 255); k++) hex.append(String.format("%02X", value[k]));
        }
        return hex.toString();
    }
}
