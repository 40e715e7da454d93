package com.printer.poslibrary.factory.printer;

import com.printer.poslibrary.printer.PinPrinter;
import com.printer.poslibrary.printer.PosPrinter;

public class PinPrinterFactory {
    public PosPrinter create() {
        return new PinPrinter();
    }
}
