package com.fenterio.terminal.ingenico;


import java.util.HashMap;
import java.util.Map;

/**
 * A value the RBA reader reports as an id; ids it does not know give UNKNOWN.
 */
public enum IngenicoEmvRewardReceivedStatus {
    UNKNOWN("-1");

    private static final Map<String, IngenicoEmvRewardReceivedStatus> byId = new HashMap<String, IngenicoEmvRewardReceivedStatus>();
    static {
        for (IngenicoEmvRewardReceivedStatus t : values()) {
            byId.put(t.getId(), t);
        }
    }

    private final String id;

    IngenicoEmvRewardReceivedStatus(final String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public static IngenicoEmvRewardReceivedStatus getStatusById(String id) {
        IngenicoEmvRewardReceivedStatus t = id == null ? null : byId.get(id);
        return t != null ? t : UNKNOWN;
    }
}
