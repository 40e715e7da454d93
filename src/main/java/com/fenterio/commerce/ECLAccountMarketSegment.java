package com.fenterio.commerce;

public enum ECLAccountMarketSegment {
    SERVICE, UNKNOWN;
    public static ECLAccountMarketSegment getAccountMarketSegmentById(String string0) { return null; }
}
