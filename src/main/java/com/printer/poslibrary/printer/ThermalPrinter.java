/*
 * Thermal printer that passes connecting, state queries, reads and writes straight to the
 * inherited printerInterface connection, with no locking around writes.
 */
package com.printer.poslibrary.printer;

import com.printer.poslibrary.enumerate.ConnectStateEnum;

/**
 * @description:热敏打印机
 */

public class ThermalPrinter extends PosPrinter {

    @Override
    public void connect(Object config) throws Exception {
        // A null connection makes connect a no-op, so no exception reaches the caller in that
        // case.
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
        // Reports NoConnect when no connection object exists.
        return printerInterface == null ? ConnectStateEnum.NoConnect : printerInterface.getConnectState();
    }

    @Override
    public byte[] readMsg() {
        return printerInterface.readMsg();
    }

    @Override
    public void writeMsg(byte[] bytes) {
        printerInterface.writeMsg(bytes);
    }

    @Override
    public void writeMsgAsync(byte[] bytes){
        printerInterface.writeMsgAsync(bytes);
    }
}
