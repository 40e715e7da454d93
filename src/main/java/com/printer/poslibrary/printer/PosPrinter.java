package com.printer.poslibrary.printer;

import com.printer.poslibrary.connect.PrinterInterface;
import com.printer.poslibrary.enumerate.ConnectStateEnum;

/** A printer driven through the PrinterInterface it is given. */
public abstract class PosPrinter {

    protected PrinterInterface printerInterface;

    public void setPrinterInterface(PrinterInterface printerInterface) {
        this.printerInterface = printerInterface;
    }

    public abstract void connect(Object config) throws Exception;

    public abstract void disConnect();

    public abstract ConnectStateEnum getConnectState();

    public abstract byte[] readMsg();

    public abstract void writeMsg(byte[] bytes);

    public abstract void writeMsgAsync(byte[] bytes);
}
