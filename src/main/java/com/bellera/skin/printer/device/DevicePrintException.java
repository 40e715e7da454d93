package com.bellera.skin.printer.device;

/**
 * A print the device refused, with the printer error code (see PrinterErrorCodes).
 */
public class DevicePrintException extends Exception {

    private final int errorCode;

    public DevicePrintException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
