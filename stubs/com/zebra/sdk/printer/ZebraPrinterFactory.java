package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;

/**
 * Stand-in for the Zebra Link-OS SDK's printer factory (no registry serves the SDK; the printer is
 * not queried): an open link is taken to be a ZPL printer.
 */
public class ZebraPrinterFactory {
    public static ZebraPrinter getInstance(Connection connection) throws ConnectionException {
        if (connection == null || !connection.isConnected()) throw new ConnectionException("Connection is not open");
        return () -> PrinterLanguage.ZPL;
    }
}
