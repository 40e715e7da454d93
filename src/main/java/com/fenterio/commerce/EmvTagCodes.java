/*
 * Holds EMV tag codes as strings for use elsewhere, along with a list marking the codes "999" and
 * "888" as ignored.
 */
package com.fenterio.commerce;

import java.util.Arrays;
import java.util.List;

class EmvTagCodes {

    //Tag List
    static final String tag36 = "36";
    static final String tag37 = "37";
    static final String tag38 = "38";
    static final String tag40 = "40";
    static final String tag4F = "4F";
    static final String tag57 = "57";
    static final String tag71 = "71";
    static final String tag72 = "72";
    static final String tag8A = "8A";
    static final String tag91 = "91";
    static final String tag95 = "95";
    static final String tag99 = "99";
    static final String tag9B = "9B";
    static final String tagC0 = "C0";
    static final String tagC1 = "C1";
    static final String tagC2 = "C2";
    static final String tagD0 = "D0";
    static final String tagD1 = "D1";
    static final String tag5F34 = "5F34";
    static final String tag5F57 = "5F57";
    static final String tag9F02 = "9F02";
    static final String tag9F03 = "9F03";
    static final String tag9F36 = "9F36";
    static final String tag888 = "888";
    static final String tag999 = "999";

    /**
     * Arrays.asList gives a fixed-size list: set works but add and remove throw
     * UnsupportedOperationException. The field is not final, so it can be reassigned.
     */
    static List<String> ignoredCodes = Arrays.asList("999", "888");
}
