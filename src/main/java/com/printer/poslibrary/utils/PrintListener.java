package com.printer.poslibrary.utils;

import com.printer.poslibrary.bean.PrinterStatusBean;

/** Told, on the main thread, of each status the printer reports. */
public interface PrintListener {
    void onPrinterStatus(PrinterStatusBean bean);
}
