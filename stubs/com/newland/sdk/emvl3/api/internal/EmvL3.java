// Stand-in for the Newland terminal SDK (a device SDK, not rebuilt): called members only.
package com.newland.sdk.emvl3.api.internal;

/** The EMV level 3 kernel. */
public interface EmvL3 {
    void responseEvent(int code, byte[] data);
}
