package com.torsabex.quanticpos.utils.usbSerialForAndroid.util;

import com.torsabex.quanticpos.utils.usbSerialForAndroid.driver.UsbSerialPort;

/**
 * Reads a serial port on its own thread and hands each chunk of data to the listener.
 */
public class SerialInputOutputManager implements Runnable {

    public interface Listener {
        void onNewData(byte[] data);

        default void onNewDataString(String data) {
        }

        void onRunError(Exception e);
    }

    private final UsbSerialPort port;
    private volatile Listener listener;
    private volatile boolean running = false;
    private Thread thread;

    public SerialInputOutputManager(UsbSerialPort port, Listener listener) {
        this.port = port;
        this.listener = listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public synchronized void start() {
        if (running) return;
        running = true;
        thread = new Thread(this, "SerialInputOutputManager");
        thread.start();
    }

    public synchronized void stop() {
        running = false;
    }

    /** Runs the read loop on the calling thread (an executor's) until stop. */
    @Override
    public void run() {
        running = true;
        byte[] buffer = new byte[4096];
        while (running) {
            try {
                int length = port.read(buffer, 200);
                if (length > 0) {
                    byte[] data = new byte[length];
                    System.arraycopy(buffer, 0, data, 0, length);
                    Listener current = listener;
                    if (current != null) current.onNewData(data);
                }
            } catch (Exception e) {
                running = false;
                Listener current = listener;
                if (current != null) current.onRunError(e);
            }
        }
    }
}
