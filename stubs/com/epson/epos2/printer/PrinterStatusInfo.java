package com.epson.epos2.printer;

/** Stand-in for the Epson ePOS2 SDK's printer status (no registry serves the SDK). */
public class PrinterStatusInfo {
    private final int connection;
    private final int online;

    PrinterStatusInfo(boolean connected) {
        connection = connected ? Printer.TRUE : Printer.FALSE;
        online = connection;
    }

    public int getConnection() { return connection; }

    public int getOnline() { return online; }

    public int getCoverOpen() { return Printer.FALSE; }

    public int getPaper() { return Printer.PAPER_OK; }

    public int getDrawer() { return Printer.DRAWER_LOW; }

    public int getErrorStatus() { return Printer.NO_ERR; }
}
