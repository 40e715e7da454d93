package com.syvivia.mobile.android.mtcms;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Stand-in for the card reader SDK's hex and TLV helpers (no registry serves the SDK). */
public class MTParser {
    /** One parsed TLV item: tag as upper-case hex and its value. */
    public static class TLVItem {
        public final String tag;
        public final byte[] value;

        TLVItem(String tag, byte[] value) {
            this.tag = tag;
            this.value = value;
        }
    }

    public static String getHexString(byte[] data) {
        if (data == null) return "";
        StringBuilder hex = new StringBuilder();
        for (byte b : data) hex.append(String.format("%02X", b));
        return hex.toString();
    }

    public static byte[] getByteArrayFromHexString(String hex) {
        if (hex == null) return new byte[0];
        String clean = hex.replace(" ", "");
        byte[] bytes = new byte[clean.length() / 2];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(clean.substring(i * 2, i * 2 + 2), 16);
        return bytes;
    }

    /**
     * BER-TLV: a tag continues while its first byte's low five bits are all set and, after that,
     * while a byte's top bit is set; lengths are short or 0x81/0x82 long form. Constructed values
     * are read as one item.
     */
    public static List<TLVItem> parseTLV(byte[] data) {
        List<TLVItem> items = new ArrayList<>();
        int i = 0;
        while (data != null && i < data.length) {
            int start = i;
            if ((data[i++] & 0x1F) == 0x1F) {
                while (i < data.length && (data[i++] & 0x80) != 0) { }
            }
            if (i >= data.length) break;
            String tag = getHexString(Arrays.copyOfRange(data, start, i));
            int length = data[i++] & 0xFF;
            if (length == 0x81 && i < data.length) {
                length = data[i++] & 0xFF;
            } else if (length == 0x82 && i + 1 < data.length) {
                length = ((data[i] & 0xFF) << 8) | (data[i + 1] & 0xFF);
                i += 2;
            }
            if (i + length > data.length) break;
            items.add(new TLVItem(tag, Arrays.copyOfRange(data, i, i + length)));
            i += length;
        }
        return items;
    }

    public static byte[] getTagByteArrayValue(List<TLVItem> items, String tag) {
        for (TLVItem item : items) if (item.tag.equalsIgnoreCase(tag)) return item.value;
        return null;
    }
}
