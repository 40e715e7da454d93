/*
 * Adapts the PrinterInterface contract to a serial port by handing each call to one ComDriver held
 * in a field. connect must run first: until then writes do nothing, readMsg returns null and the
 * state is NoConnect. Send interval, listener, printing and always-read settings are not kept, and
 * their getters return fixed values.
 */
package com.rt.printerlibrary.connect;

import com.printer.poslibrary.bean.SerialPortConfigBean;
import com.printer.poslibrary.connect.PrinterInterface;
import com.printer.poslibrary.driver.serialport.ComDriver;
import com.printer.poslibrary.enumerate.ConnectStateEnum;
import com.printer.poslibrary.utils.PrintListener;

public class SerialPortInterface extends PrinterInterface {

    /**
     * Null until the first connect; every other method checks it for null before using it.
     */
    private ComDriver comDriver;

    @Override
    public void connect(Object config) throws Exception{
        // instanceof is false for null, so a null config also throws here, before any existing
        // driver is touched.
        if(!(config instanceof SerialPortConfigBean)){
            throw new Exception("Method connect's param must be " + "BluetoothEdrConfigBean");
        }
        SerialPortConfigBean serialPortConfigBean = (SerialPortConfigBean) config;
        // Each call builds a new driver with the given config; a previous driver is closed and
        // interrupted first.
        if(comDriver != null){
            comDriver.close();
            comDriver.interrupt();
        }
        comDriver = new ComDriver(this, serialPortConfigBean);
        comDriver.start();
    }

    @Override
    public void disConnect() {
        if(comDriver != null){
            // The driver is closed but kept; a later connect builds a new one.
            comDriver.close();
        }
    }

    @Override
    public ConnectStateEnum getConnectState() {
        if(comDriver != null){
            return comDriver.getConnectState();
        }
        // Reached only before any connect; after disConnect the closed driver still reports its
        // own state.
        return ConnectStateEnum.NoConnect;
    }


    @Override
    public void writeMsg(byte[] bytes) {
        if(comDriver != null){
            comDriver.write(bytes);
        }
    }

    @Override
    public void writeMsgAsync(byte[] bytes) {
        if(comDriver != null){
            comDriver.writeASync(bytes);
        }
    }

    @Override
    public byte[] readMsg() {
        if(comDriver != null){
            return comDriver.readMsg();
        }
        // Callers get null, not an empty array, when no driver exists.
        return null;
    }

    /**
     * The value is dropped, so getSendintervalMs returns 0 whatever was set.
     */
    @Override
    public void setSendintervalMs(int ms) {
    }

    @Override
    public int getSendintervalMs() {
        return 0;
    }

    @Override
    public void setPrintListener(PrintListener printListener) {
    }

    @Override
    public boolean getIsPrinting() {
        return false;
    }

    @Override
    public void setAlwaysReadInputStream(boolean alwaysReadInputStream) {
    }

    @Override
    public boolean getisAlwaysReadInputStream() {
        return false;
    }
}
