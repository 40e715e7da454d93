/*
 * Opens the configured serial device at its baud rate, then reads from it in a loop on the thread
 * that calls run. Each chunk read goes to every registered observer and, when a print listener is
 * set, is parsed into a printer status and posted to the main thread. The connected flag ties
 * these together: the notify methods set and clear it, readLoop runs only while it is true, and
 * close always ends with a disconnected notification. Writes are synchronized with close, and each
 * write sends three zero bytes and pauses 10 ms before the payload.
 */
package com.printer.poslibrary.driver.serialport;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import android_serialport_api.SerialPort;

import com.printer.poslibrary.bean.PrinterStatusBean;
import com.printer.poslibrary.bean.SerialPortConfigBean;
import com.printer.poslibrary.connect.PrinterInterface;
import com.printer.poslibrary.driver.BaseDriver;
import com.printer.poslibrary.enumerate.ConnectStateEnum;
import com.printer.poslibrary.observer.PrinterObserver;
import com.printer.poslibrary.observer.PrinterObserverManager;
import com.printer.poslibrary.utils.FuncUtils;
import com.printer.poslibrary.utils.PrintStatusCmd;
import com.printer.poslibrary.utils.PrinterStatusPareseUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ComDriver extends BaseDriver {
    /**
     * Set to true only after the connect callbacks and to false after the disconnect callbacks;
     * readLoop keeps reading while it is true.
     */
    public boolean connected = false;

    public SerialPort serialPort;
    public InputStream inputStream;
    public OutputStream outputStream;

    public SerialPortConfigBean portConfig;

    public PrinterInterface serialPortInterface;

    public ComDriver(PrinterInterface serialPortInterface, SerialPortConfigBean portConfig) {
        this.serialPortInterface = serialPortInterface;
        this.portConfig = portConfig;
    }

    public final void open(SerialPortConfigBean portConfig) {
        File device = portConfig.getFile();
        int baudrate = portConfig.getBaudrate();
        try {
            serialPort = new SerialPort(device, baudrate, 0);
            inputStream = serialPort.getInputStream();
            outputStream = serialPort.getOutputStream();
            notifyConnected();
        } catch (Exception e) {
            e.printStackTrace();
            // Observers get a disconnected callback (state 0) here even though no connected
            // callback was sent, and connected stays false, so readLoop exits at once.
            close();
        }
    }

    public final void readLoop() {
        byte[] buffer = new byte[256];
        int len;
        while (this.connected) {
            try {
                InputStream in = this.inputStream;
                if (in == null)
                    break;
                // Blocks until bytes arrive and takes at most 256 bytes per pass.
                len = in.read(buffer);
                if (len != -1) {
                    // The hex round trip yields a new array of exactly len bytes, e.g. a 3-byte
                    // read gives a 3-byte array rather than the whole 256-byte buffer.
                    final byte[] data = FuncUtils.HexToByteArr(FuncUtils.ByteArrToHex(buffer, 0, len));
                    for (PrinterObserver observer : PrinterObserverManager.getInstance().getObservers()) {
                        if (serialPortInterface != null)
                            serialPortInterface.setConfigObject(portConfig);
                        observer.printerReadMsgCallback(this.serialPortInterface, data);
                    }
                    dispatchStatus(data);
                }
                Thread.sleep(50);
                // Skips the close() below, which only an exception reaches; close then clears
                // connected and ends the loop.
                continue;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            this.close();
        }
    }

    public final void dispatchStatus(final byte[] data) {
        if (printListener != null) {
            final PrinterStatusBean bean = PrinterStatusPareseUtils.parsePrinterStatusResult(data);
            // Replies that parse to cmd_UnKnow are dropped; recognised ones reach the listener on
            // the main thread through its Looper.
            if (bean.printStatusCmd != PrintStatusCmd.cmd_UnKnow) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        printListener.onPrinterStatus(bean);
                    }
                });
            }
        }
    }

    public final void notifyConnected() {
        for (PrinterObserver observer : PrinterObserverManager.getInstance().getObservers()) {
            if (serialPortInterface != null)
                serialPortInterface.setConfigObject(portConfig);
            observer.printerObserverCallback(serialPortInterface, 1);
        }
        // Set after the callbacks, so an observer that queries getConnectState during its callback
        // still sees NoConnect.
        this.connected = true;
    }

    @Override
    public void run() {
        super.run();
        // If open fails, close has already cleared connected, so readLoop returns without reading.
        open(portConfig);
        readLoop();
    }

    public synchronized void close() {
        if (serialPort != null) {
            serialPort.close();
            serialPort = null;
        }
        try {
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Runs on every call, even when the port is already closed, so closing twice notifies
        // observers twice.
        notifyDisconnected();
    }

    public final void notifyDisconnected() {
        for (PrinterObserver observer : PrinterObserverManager.getInstance().getObservers()) {
            if (serialPortInterface != null)
                serialPortInterface.setConfigObject(portConfig);
            observer.printerObserverCallback(serialPortInterface, 0);
        }
        connected = false;
    }

    @Override
    public ConnectStateEnum getConnectState() {
        if (this.connected)
            return ConnectStateEnum.Connected;
        else
            return ConnectStateEnum.NoConnect;
    }

    public byte[] readMsg() {
        byte[] buffer = null;
        try {
            if (inputStream != null) {
                buffer = BaseDriver.input2byte(inputStream);
                Log.e("rrr", "e-rev data:" + FuncUtils.ByteArrToHex(buffer));
                return buffer;
            }
        } catch (Exception e) {
            e.printStackTrace();
            close();
        }
        // Null means either no stream is open or the read failed, and in the second case the port
        // has been closed.
        return null;
    }

    public synchronized void write(byte[] data) {
        // Does nothing when no port is open.
        if (outputStream != null) {
            try {
                // Send padding bytes and pause briefly before the payload
                outputStream.write(new byte[]{0x00, 0x00, 0x00});
                Thread.sleep(10);
                outputStream.write(data);
                outputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
                // An I/O failure closes the whole port and notifies observers, not just this
                // write.
                close();
            } catch (InterruptedException e) {
                // An interrupt during the pause leaves the payload unsent but keeps the port open.
                e.printStackTrace();
            }
        }
    }

    /**
     * Each call starts its own thread, so the order of separate calls is not guaranteed; because
     * write is synchronized, each payload still goes out whole with its own padding.
     */
    public void writeASync(final byte[] data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                write(data);
            }
        }).start();
    }
}
