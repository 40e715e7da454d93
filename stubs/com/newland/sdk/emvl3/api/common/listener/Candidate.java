// Stand-in for the Newland terminal SDK (a device SDK, not rebuilt): called members only.
package com.newland.sdk.emvl3.api.common.listener;

/** One application on the card that the kernel offers for selection. */
public class Candidate {
    private final byte[] aid;
    private final byte[] label;
    private final byte[] preferName;
    private final byte[] customTagData;

    public Candidate(byte[] aid, byte[] label, byte[] preferName, byte[] customTagData) {
        this.aid = aid;
        this.label = label;
        this.preferName = preferName;
        this.customTagData = customTagData;
    }

    public byte[] getAID() { return aid; }
    public byte[] getLabel() { return label; }
    public byte[] getPreferName() { return preferName; }
    public byte[] getCustomTagData() { return customTagData; }
}
