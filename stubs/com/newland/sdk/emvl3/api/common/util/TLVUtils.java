// Stand-in for the Newland terminal SDK (a device SDK, not rebuilt): called members only.
package com.newland.sdk.emvl3.api.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TLVUtils {
    /** Splits BER-TLV data into its tags (multi-byte tags and long-form lengths included). */
    public static EmvTLV[] getTLVList(byte[] data) {
        List<EmvTLV> list = new ArrayList<>();
        int i = 0;
        while (data != null && i < data.length) {
            int tag = data[i++] & 0xFF;
            if ((tag & 0x1F) == 0x1F) {
                int b;
                do {
                    b = data[i++] & 0xFF;
                    tag = (tag << 8) | b;
                } while ((b & 0x80) != 0);
            }
            int len = data[i++] & 0xFF;
            if ((len & 0x80) != 0) {
                int n = len & 0x7F;
                len = 0;
                for (int k = 0; k < n; k++) {
                    len = (len << 8) | (data[i++] & 0xFF);
                }
            }
            list.add(new EmvTLV(tag, Arrays.copyOfRange(data, i, i + len)));
            i += len;
        }
        return list.toArray(new EmvTLV[0]);
    }
}
