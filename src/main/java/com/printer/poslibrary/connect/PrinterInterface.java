package com.printer.poslibrary.connect;

import com.printer.poslibrary.enumerate.ConnectStateEnum;
import com.printer.poslibrary.printer.PosPrinter;
import com.printer.poslibrary.utils.PrintListener;

/**
 * One link to a printer (Bluetooth, network, USB or serial). It keeps the config it was opened
 * with and the PosPrinter that writes through it.
 */
public abstract class PrinterInterface {

    private Object configObject;
    private PosPrinter printer;

    public abstract void connect(Object config) throws Exception;

    public abstract void disConnect();

    public abstract ConnectStateEnum getConnectState();

    public abstract void setPrintListener(PrintListener printListener);

    public abstract int getSendintervalMs();

    public abstract void setSendintervalMs(int sendintervalMs);

    public abstract void writeMsg(byte[] bytes);

    public abstract void writeMsgAsync(byte[] bytes);

    public abstract byte[] readMsg();

    public abstract boolean getIsPrinting();

    public abstract boolean getisAlwaysReadInputStream();

    public abstract void setAlwaysReadInputStream(boolean alwaysReadInputStream);

    public Object getConfigObject() {
        return configObject;
    }

    public void setConfigObject(Object configObject) {
        this.configObject = configObject;
    }

    public PosPrinter getPrinter() {
        return printer;
    }

    public void setPrinter(PosPrinter printer) {
        this.printer = printer;
    }
}
