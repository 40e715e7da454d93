package com.printer.poslibrary.factory.connect;

import com.printer.poslibrary.connect.PrinterInterface;
import com.printer.poslibrary.connect.BluetoothInterface;

public class BluetoothFactory {
    public PrinterInterface create() {
        return new BluetoothInterface();
    }
}
