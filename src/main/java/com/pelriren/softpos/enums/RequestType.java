package com.pelriren.softpos.enums;

/* Custom requests that the SoftPOS service sends to its host. */
public enum RequestType {
    SEND_TO_HOST,
    GET_REPORT,
    GET_VOID_LIST,
    GET_REFUND_LIST
}
