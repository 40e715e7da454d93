package com.syvivia.mobile.android.mtusdk;

import com.syvivia.mobile.android.mtcms.MTParser;

/** Stand-in for the card reader SDK's payload (no registry serves the SDK): bytes, given as such or as hex text. */
public class BaseData implements IData {
    private final byte[] bytes;

    public BaseData(byte[] bytes) {
        this.bytes = bytes == null ? new byte[0] : bytes;
    }

    public BaseData(String hex) {
        this(MTParser.getByteArrayFromHexString(hex));
    }

    @Override
    public String StringValue() {
        return MTParser.getHexString(bytes);
    }

    @Override
    public byte[] ByteArray() {
        return bytes;
    }
}
