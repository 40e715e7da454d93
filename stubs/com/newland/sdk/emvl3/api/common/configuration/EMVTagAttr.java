// Stand-in for the Newland terminal SDK (a device SDK, not rebuilt): called members only.
package com.newland.sdk.emvl3.api.common.configuration;

import java.nio.ByteBuffer;

/** How the kernel treats one EMV tag: templates it sits in, its source, format and length. */
public class EMVTagAttr {
    public int tag;
    public int template1;
    public int template2;
    public int source;
    public int format;
    public int minLen;
    public int maxLen;

    public void setTag(int tag) { this.tag = tag; }
    public void setTemplate1(int template1) { this.template1 = template1; }
    public void setTemplate2(int template2) { this.template2 = template2; }
    public void setMinLen(int minLen) { this.minLen = minLen; }
    public void setMaxLen(int maxLen) { this.maxLen = maxLen; }

    public byte[] toByteArray() {
        return ByteBuffer.allocate(16).putInt(tag).putInt(template1).putInt(template2)
                .put((byte) source).put((byte) format).put((byte) minLen).put((byte) maxLen).array();
    }
}
