package com.pax.poslink.internal.util;

/**
 * Stand-in for the PAX POSLink SDK's signature codec (no registry serves the SDK). The SDK's
 * signature encoding is not rebuilt: decode answers null, so a log upload stops there.
 */
public class Codec {
    public static byte[] decode(byte[] data) {
        return null;
    }
}
