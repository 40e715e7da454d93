package com.pelriren.softpos.constants;

/* ISO 8583 message type indicators of the host messages. */
public enum MtiType {
    Sale("0200"),
    Refund("0220"),
    Void("0420"),
    VoidPreAuth("0410"),
    CapturePreAuth("0120"),
    SupplementaryPreAuth("0110"),
    Receipt("0600"),
    CustomData("0800");

    private final String value;

    MtiType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
