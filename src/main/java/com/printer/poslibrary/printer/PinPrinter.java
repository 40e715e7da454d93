/*
 * Pin printer that hands each operation to the inherited printerInterface connection; unlike the
 * label and thermal printers, it locks both write methods on the printer instance.
 */
package com.printer.poslibrary.printer;

import com.printer.poslibrary.enumerate.ConnectStateEnum;

/**
 * @description:针打
 */

public class PinPrinter extends PosPrinter {

    @Override
    public void connect(Object config) throws Exception {
        // Connecting is skipped without error when no connection object exists.
        if (printerInterface != null) {
            printerInterface.connect(config);
        }
    }

    @Override
    public void disConnect() {
        printerInterface.disConnect();
    }

    @Override
    public ConnectStateEnum getConnectState() {
        return printerInterface == null ? ConnectStateEnum.NoConnect : printerInterface.getConnectState();
    }

    @Override
    public byte[] readMsg() {
        return printerInterface.readMsg();
    }

    /**
     * Both write methods lock this printer, so concurrent callers enter printerInterface one at a
     * time, and writes made through this object are not interleaved.
     */
    @Override
    public synchronized void writeMsg(byte[] bytes) {
        printerInterface.writeMsg(bytes);
    }

    @Override
    public synchronized void writeMsgAsync(byte[] bytes) {
        printerInterface.writeMsgAsync(bytes);
    }
}
