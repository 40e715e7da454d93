/*
 * Status-query kinds, each carrying the integer code 1 to 4 that value() returns.
 */
package com.printer.poslibrary.enumerate;

public enum PrinterAskStatusEnum {
    Printer_Status(0x1),
    Offline_status(0x2),
    Trans_status(0x3),
    Paper_status(0x4);

    public int code;
    PrinterAskStatusEnum(int code) {
        this.code = code;
    }

    public int value() {
        return code;
    }
}
