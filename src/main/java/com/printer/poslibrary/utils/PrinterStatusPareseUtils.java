package com.printer.poslibrary.utils;

import com.printer.poslibrary.bean.PrinterStatusBean;

/**
 * Reads a reply to DLE EOT 2. A status byte has bit 1 and bit 4 set and bits 0 and 7 clear; bit 2
 * reports the cover open, bit 5 the paper out and bit 6 an error.
 */
public class PrinterStatusPareseUtils {

    public static PrinterStatusBean parsePrinterStatusResult(byte[] data) {
        PrinterStatusBean bean = new PrinterStatusBean();
        if (data == null || data.length != 1 || (data[0] & 0x93) != 0x12) {
            return bean;
        }
        bean.printStatusCmd = PrintStatusCmd.cmd_Normal;
        bean.status = data[0] & 0xFF;
        bean.coverOpen = (bean.status & 0x04) != 0;
        bean.paperEnd = (bean.status & 0x20) != 0;
        bean.error = (bean.status & 0x40) != 0;
        return bean;
    }

    /** 0 when the printer is ready, else the fault bits (0x04 cover, 0x20 paper, 0x40 error). */
    public static int getPrinterStatusInt(PrinterStatusBean bean) {
        return bean.status & 0x64;
    }

    public static String getPrinterStatusStr(PrinterStatusBean bean) {
        StringBuilder text = new StringBuilder();
        if (bean.coverOpen) text.append("Cover open");
        if (bean.paperEnd) text.append(text.length() > 0 ? ", " : "").append("Paper end");
        if (bean.error) text.append(text.length() > 0 ? ", " : "").append("Error");
        return text.length() > 0 ? text.toString() : "Normal";
    }
}
