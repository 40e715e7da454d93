package com.pelriren.softpos.constants;

/* Transaction types of the SoftPOS service, by their EMV transaction type code. */
public enum TransactionType {
    SALE(0x00),
    SERVICES(0x09),
    REFUND(0x20);

    private final int id;

    TransactionType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /* The EMV transaction type code as two hex digits (tag 9C). */
    public String toValueStr() {
        return String.format("%02X", id);
    }

    public static TransactionType fromId(int id) {
        for (TransactionType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return null;
    }
}
