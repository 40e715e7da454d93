package com.fenterio.commerce;

import java.util.Map;
import java.util.TreeMap;

/**
 * Turns EMV tag values (hex, keyed by hex tag id) into one BER-TLV hex string, the form the
 * gateway takes ICC data in. {@link #initialize()} must run first, at library start.
 */
final class TlvDictionaryTranslator {

    private static volatile boolean initialized;

    private TlvDictionaryTranslator() {
    }

    static void initialize() {
        initialized = true;
    }

    /** Tags in ascending order, each as tag, BER length and value; empty values are left out. */
    static String translateToString(Map<String, String> tlvData) throws TlvJniInitializationException {
        if (!initialized) {
            throw new TlvJniInitializationException("TLV translator not initialized");
        }
        StringBuilder out = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(tlvData).entrySet()) {
            String value = entry.getValue();
            if (entry.getKey() == null || value == null || value.isEmpty()) {
                continue;
            }
            int length = value.length() / 2;
            out.append(entry.getKey().toUpperCase());
            if (length < 0x80) {
                out.append(String.format("%02X", length));
            } else if (length <= 0xFF) {
                out.append(String.format("81%02X", length));
            } else {
                out.append(String.format("82%04X", length));
            }
            out.append(value.toUpperCase());
        }
        return out.toString();
    }

    static class TlvJniInitializationException extends Exception {
        TlvJniInitializationException(String message) {
            super(message);
        }
    }
}
