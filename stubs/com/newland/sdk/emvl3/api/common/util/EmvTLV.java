// Stand-in for the Newland terminal SDK (a device SDK, not rebuilt): called members only.
package com.newland.sdk.emvl3.api.common.util;

public class EmvTLV {
    public final int tag;
    public final byte[] value;

    public EmvTLV(int tag, byte[] value) {
        this.tag = tag;
        this.value = value;
    }

    public int getTag() {
        return tag;
    }

    public byte[] getValue() {
        return value;
    }

    @Override
    public String toString() {
        return Integer.toHexString(tag).toUpperCase() + "=" + BytesUtils.bytesToHex(value);
    }
}
