package com.fenterio.commerce;

public enum ECLAccountMarketSegment {
    SERVICE, UNKNOWN;

    /** The segment the gateway names in the account's set-up (vm_market_segment); any other, or none, is UNKNOWN. */
    public static ECLAccountMarketSegment getAccountMarketSegmentById(String id) {
        for (ECLAccountMarketSegment segment : values()) {
            if (segment.name().equalsIgnoreCase(id)) return segment;
        }
        return UNKNOWN;
    }
}
