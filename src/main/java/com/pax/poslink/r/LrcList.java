/*
 * Adds to a packet list one element holding a fixed prefix and the LRC character of a fixed
 * string.
 */
package com.pax.poslink.r;

import com.pax.poslink.POSLinkCommon;

import java.util.ArrayList;

public class LrcList {

    public static void appendLrc(ArrayList<String> packet) {
        char ch = POSLinkCommon.lrc("");
        packet.add(new StringBuilder("").append(ch).toString());
    }
}
