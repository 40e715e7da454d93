/*
 * Adapts a serial-port driver to the PrinterInterface contract: connect builds and starts a
 * ComDriver from a SerialPortConfigBean, and the write, read and state methods forward to it.
 * Until connect has run, writes are dropped, reads return null and the state is NoConnect.
 * Listener, send-interval and always-read settings are ignored.
 */
package com.printer.poslibrary.connect;

import com.printer.poslibrary.bean.SerialPortConfigBean;
import com.printer.poslibrary.driver.serialport.ComDriver;
import com.printer.poslibrary.enumerate.ConnectStateEnum;
import com.printer.poslibrary.utils.PrintListener;

public class SerialPortInterface extends PrinterInterface {
    public ComDriver driver;



    @Override
    public void connect(Object configBean) throws Exception {
        // Any other type, including null, is rejected here so the cast below cannot fail.
        if (!(configBean instanceof SerialPortConfigBean))
            throw new Exception("Method BluetoothInterface.connect's param must be BluetoothEdrConfigBean");
        SerialPortConfigBean _config = (SerialPortConfigBean)configBean;

        // Each call builds a new driver with the given config; a previous driver is closed and
        // interrupted first.
        if (null!=driver){
            driver.close();
            driver.interrupt();
        }
        driver = new ComDriver(this,_config);
        driver.start();
    }

    @Override
    public void disConnect() {
        // The driver reference is kept, so getConnectState still queries this closed driver
        // afterwards.
        if (null!=driver)driver.close();
    }

    @Override
    public ConnectStateEnum getConnectState() {
        if (null!=driver)return driver.getConnectState();
        return ConnectStateEnum.NoConnect;
    }

    @Override
    public void setPrintListener(PrintListener printListener) {

    }

    @Override
    public int getSendintervalMs() {
        return 0;
    }

    /**
     * The value is discarded; getSendintervalMs keeps returning 0.
     */
    @Override
    public void setSendintervalMs(int sendintervalMs) {

    }

    @Override
    public void writeMsg(byte[] bytes) {
        if (null!=driver) driver.write(bytes);
    }

    @Override
    public void writeMsgAsync(byte[] bytes) {
        if (null!=driver)driver.writeASync(bytes);
    }

    @Override
    public byte[] readMsg() {
        if (null!=driver)return driver.readMsg();
        return null;
    }

    @Override
    public boolean getIsPrinting() {
        // Reports false whatever the driver is doing.
        return false;
    }

    @Override
    public boolean getisAlwaysReadInputStream() {
        return false;
    }

    @Override
    public void setAlwaysReadInputStream(boolean alwaysReadInputStream) {

    }
}
