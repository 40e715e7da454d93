package com.printer.poslibrary.factory.connect;

import com.printer.poslibrary.connect.PrinterInterface;
import com.printer.poslibrary.connect.WiFiInterface;

public class WiFiFactory {
    public PrinterInterface create() {
        return new WiFiInterface();
    }
}
