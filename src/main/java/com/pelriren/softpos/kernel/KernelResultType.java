package com.pelriren.softpos.kernel;

/* Results of the level-2 kernel, by id. */
public enum KernelResultType {
    EMV_APPROVED(1),
    EMV_DECLINED(2),
    EMV_GO_ONLINE(3),
    EMV_END_APPLICATION(4),
    EMV_TRY_ANOTHER_INTERFACE(5);

    private final int id;

    KernelResultType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public static KernelResultType fromId(int id) {
        for (KernelResultType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return null;
    }
}
