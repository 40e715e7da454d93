package com.printer.poslibrary.bean;

import java.io.File;

/** A printer on a serial port: the device file and its baud rate. */
public class SerialPortConfigBean {
    private File file;
    private int baudrate;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public int getBaudrate() {
        return baudrate;
    }

    public void setBaudrate(int baudrate) {
        this.baudrate = baudrate;
    }

    @Override
    public String toString() {
        return "Serial " + file + "@" + baudrate;
    }
}
