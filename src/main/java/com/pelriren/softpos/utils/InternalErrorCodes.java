package com.pelriren.softpos.utils;

/* Error codes that the SoftPOS service reports, with their descriptions. */
public enum InternalErrorCodes {
    E100(100, "Currently your operation cannot proceed"),
    E101(101, "Service not available Please try again later"),
    E102(102, "Error 102"),
    E103(103, "Error 103"),
    E104(104, "Service is not available. Please try again later"),
    E105(105, "Error 105"),
    E106(106, "Error 106"),
    E110(110, "Error 110"),
    E111(111, "Error 111"),
    E112(112, "Error 112"),
    E119(119, "Error 119"),
    E120(120, "Error 120"),
    E121(121, "Error 121"),
    E122(122, "Error 122"),
    E123(123, "Error 123"),
    E124(124, "Error 124"),
    E125(125, "Error 125"),
    E126(126, "Error 126"),
    E127(127, "Error 127"),
    E128(128, "Error 128"),
    E129(129, "Error 129"),
    E130(130, "Error 130"),
    E131(131, "Error 131"),
    E132(132, "Error 132"),
    E133(133, "Error 133"),
    E138(138, "Error 138"),
    E140(140, "Error 140");

    private final int code;
    private final String desc;

    InternalErrorCodes(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
