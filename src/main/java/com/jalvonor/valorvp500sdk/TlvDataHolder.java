/*
 * Keeps the selected EMV application's custom tag data as a parsed TLV list and exposes one tag
 * from it as hex. Direct tag reads go to the EmvL3 kernel held by EmvManager instead. loadTlvData
 * must have filled tlvList before getPanValue is called.
 */
package com.jalvonor.valorvp500sdk;

import com.newland.sdk.emvl3.api.common.listener.Candidate;
import com.newland.sdk.emvl3.api.common.util.EmvTLV;
import com.newland.sdk.emvl3.api.common.util.TLVUtils;
import com.newland.sdk.emvl3.internal.transaction.EmvL3Impl;

import java.util.List;

public final class TlvDataHolder implements DataProvider {

    public AppLogger logger = new AppLogger();

    public TlvDataHolder() {
    }

    public EmvTLV[] tlvList = null;

    /**
     * Looks up tag 0x9F6E and returns it re-encoded as tag plus value in hex, or an empty string
     * if the tag is absent.
     */
    public String getPanValue() {
        int tagId = 0x9F6E;

        for (EmvTLV tag : tlvList) {
            if (tagId == tag.getTag()) {
                TlvUtil.TlvBuilder builder = new TlvUtil.TlvBuilder();

                builder.append(tag.getTag(), tag.getValue());

                return HexUtil.bytesToHex(builder.toByteArray());
            }
        }

        return "";
    }

    public void loadTlvData(Candidate candidate) {

        // Cleared first, so if parsing throws, tlvList stays null instead of keeping the previous
        // application's tags.
        tlvList = null;

        HexUtil2.encodeHex(candidate.getAID()).toUpperCase();

        try {
            tlvList = TLVUtils.getTLVList(candidate.getCustomTagData());

            for (EmvTLV e : tlvList) {

                System.out.println(e);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads from the kernel, not from tlvList; the cast requires the EmvManager kernel to be an
     * EmvL3Impl.
     */
    @Override
    public byte[] getData2(int ulTag) {
        return ((EmvL3Impl) EmvManager.getInstance().getEmvL3()).getData(ulTag);
    }

    public byte[] getDataList(List taglist) {
        return ((EmvL3Impl) EmvManager.getInstance().getEmvL3()).getListData(taglist, false);
    }


}
