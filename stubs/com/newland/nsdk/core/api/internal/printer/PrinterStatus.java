// Stand-in for the Newland terminal SDK (a device SDK, not rebuilt): called members only.
package com.newland.nsdk.core.api.internal.printer;

public enum PrinterStatus {
    OK(0), BUSY(1), OUT_OF_PAPER(2), BAD(-1);

    private final int code;

    PrinterStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
