package com.printer.poslibrary.factory.connect;

import com.printer.poslibrary.connect.PrinterInterface;
import com.printer.poslibrary.connect.UsbInterface;

public class UsbFactory {
    public PrinterInterface create() {
        return new UsbInterface();
    }
}
