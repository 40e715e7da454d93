package com.fenterio.terminal.ingenico;


import java.util.HashMap;
import java.util.Map;

/**
 * A value the RBA reader reports as an id; ids it does not know give UNKNOWN.
 */
public enum IngenicoPinEntryEncryptionMethod {
    UNKNOWN("-1"),
    DUKPT("1"),
    MASTER_SESSION("2");

    private static final Map<String, IngenicoPinEntryEncryptionMethod> byId = new HashMap<String, IngenicoPinEntryEncryptionMethod>();
    static {
        for (IngenicoPinEntryEncryptionMethod t : values()) {
            byId.put(t.getId(), t);
        }
    }

    private final String id;

    IngenicoPinEntryEncryptionMethod(final String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public static IngenicoPinEntryEncryptionMethod getMethodById(String id) {
        IngenicoPinEntryEncryptionMethod t = id == null ? null : byId.get(id);
        return t != null ? t : UNKNOWN;
    }
}
