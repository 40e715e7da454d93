/*
 * Integer status codes shared by print results, with messageFor mapping each code to a
 * human-readable message. Zero means success, the negative values and the three-digit positive
 * values denote failures, and any code without a case of its own falls through to a generic
 * message.
 */
package com.bellera.skin.printer.common;

public final class PrinterErrorCodes {

    public static final int SUCCESS = 0;

    /**
     * Not a status code and not handled by messageFor, so passing 1000 there returns the default
     * Printing failed text.
     */
    public static final int PRINT_MAX_ROWS = 1000;

    public static final int INVALID_PRINT_DATA = -1;
    public static final int UNKNOWN_EXCEPTION = -2;
    public static final int INVALID_BODY = -3;
    public static final int NO_PAPER = -4;
    public static final int DATA_LIMIT_EXCEEDED = -5;
    public static final int PRINTER_BUSY_STATE = -6;

    public static final int INPUT_OBJ_NULL = 105;
    public static final int PRINTER_NA = 312;
    public static final int PRINTER_FAILURE = 313;

    private PrinterErrorCodes() {
    }

    /**
     * Never returns null, because every input, unknown codes included, reaches a return.
     */
    public static String messageFor(int errorCode) {
        switch (errorCode) {
            case SUCCESS:
                return "Print successful";
            case INVALID_PRINT_DATA:
                return "Invalid printer data";
            case UNKNOWN_EXCEPTION:
                return "Unknown exception while printing";
            case INVALID_BODY:
                return "Invalid printer data body";
            case NO_PAPER:
                return "No paper roll";
            case DATA_LIMIT_EXCEEDED:
                return "Printer data limit exceeded.";
            case PRINTER_BUSY_STATE:
                return "Printer is in state 4";
            case INPUT_OBJ_NULL:
                return "Null data object";
            case PRINTER_NA:
                return "Hardware not supported";
            case PRINTER_FAILURE:
                return "Printer hardware failure";
            default:
                return "Printing failed";
        }
    }
}
