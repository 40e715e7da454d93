/*
 * Immutable outcome of a print, created only through the success and failure factories, which keep
 * the fields consistent: success results carry SUCCESS and its standard message, while failures
 * always carry zero printed lines.
 */
package com.bellera.skin.printer.api;

import com.bellera.skin.printer.common.PrinterErrorCodes;
import com.bellera.skin.printer.domain.DeviceType;

public final class SkinPrintResult {

    private final boolean success;
    private final int errorCode;
    private final String message;
    private final DeviceType deviceType;
    private final int linesPrinted;

    private SkinPrintResult(boolean success, int errorCode, String message,
                            DeviceType deviceType, int linesPrinted) {
        this.success = success;
        this.errorCode = errorCode;
        this.message = message;
        this.deviceType = deviceType;
        this.linesPrinted = linesPrinted;
    }

    /**
     * linesPrinted is stored as given, with no range check.
     */
    public static SkinPrintResult success(DeviceType deviceType, int linesPrinted) {
        return new SkinPrintResult(true, PrinterErrorCodes.SUCCESS,
                PrinterErrorCodes.messageFor(PrinterErrorCodes.SUCCESS),
                deviceType, linesPrinted);
    }

    public static SkinPrintResult failure(int errorCode, DeviceType deviceType) {
        // The message comes from PrinterErrorCodes.messageFor, so an unlisted code such as 999
        // yields the generic Printing failed text.
        return new SkinPrintResult(false, errorCode,
                PrinterErrorCodes.messageFor(errorCode), deviceType, 0);
    }

    public static SkinPrintResult failure(int errorCode, String message,
                                          DeviceType deviceType) {
        // A null message falls back to the standard text for the code, so getMessage is non-null
        // for every result built by these factories.
        return new SkinPrintResult(false, errorCode,
                message != null ? message : PrinterErrorCodes.messageFor(errorCode),
                deviceType, 0);
    }

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public int getLinesPrinted() {
        return linesPrinted;
    }
}
