package com.printer.poslibrary.factory.connect;

import com.printer.poslibrary.connect.PrinterInterface;
import com.printer.poslibrary.connect.SerialPortInterface;

public class SerailPortFactory {
    public PrinterInterface create() {
        return new SerialPortInterface();
    }
}
