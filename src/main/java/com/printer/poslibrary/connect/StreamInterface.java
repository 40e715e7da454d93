package com.printer.poslibrary.connect;

import android.os.Handler;
import android.os.Looper;

import com.printer.poslibrary.bean.PrinterStatusBean;
import com.printer.poslibrary.driver.BaseDriver;
import com.printer.poslibrary.enumerate.ConnectStateEnum;
import com.printer.poslibrary.observer.PrinterObserver;
import com.printer.poslibrary.observer.PrinterObserverManager;
import com.printer.poslibrary.utils.PrintListener;
import com.printer.poslibrary.utils.PrintStatusCmd;
import com.printer.poslibrary.utils.PrinterStatusPareseUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * A link over a pair of byte streams. connect opens it on a thread of its own and tells the
 * observers (state 1), then passes each reply to them until the link drops (state 0).
 */
abstract class StreamInterface extends PrinterInterface {

    protected InputStream inputStream;
    protected OutputStream outputStream;
    private volatile ConnectStateEnum connectState = ConnectStateEnum.NoConnect;
    private PrintListener printListener;
    private int sendintervalMs;
    private boolean alwaysReadInputStream = true;

    /** Opens the link for config and sets inputStream and outputStream. */
    protected abstract void open(Object config) throws Exception;

    /** Closes what open opened. */
    protected abstract void close() throws IOException;

    @Override
    public void connect(final Object config) throws Exception {
        setConfigObject(config);
        connectState = ConnectStateEnum.Connecting;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    open(config);
                } catch (Exception e) {
                    e.printStackTrace();
                    disConnect();
                    return;
                }
                connectState = ConnectStateEnum.Connected;
                notifyState(1);
                if (alwaysReadInputStream) readLoop();
            }
        }).start();
    }

    private void readLoop() {
        byte[] buffer = new byte[1024];
        while (connectState == ConnectStateEnum.Connected) {
            int len;
            try {
                len = inputStream.read(buffer);
            } catch (IOException e) {
                len = -1;
            }
            if (len < 0) break;
            if (len == 0) continue;
            byte[] data = Arrays.copyOf(buffer, len);
            for (PrinterObserver observer : PrinterObserverManager.getInstance().getObservers()) {
                observer.printerReadMsgCallback(this, data);
            }
            dispatchStatus(data);
        }
        disConnect();
    }

    private void dispatchStatus(byte[] data) {
        final PrintListener listener = printListener;
        if (listener == null) return;
        final PrinterStatusBean bean = PrinterStatusPareseUtils.parsePrinterStatusResult(data);
        if (bean.printStatusCmd == PrintStatusCmd.cmd_UnKnow) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPrinterStatus(bean);
            }
        });
    }

    private void notifyState(int state) {
        for (PrinterObserver observer : PrinterObserverManager.getInstance().getObservers()) {
            observer.printerObserverCallback(this, state);
        }
    }

    /** Closes the link; the observers hear state 0 once, when a connecting or open link ends. */
    @Override
    public synchronized void disConnect() {
        if (connectState == ConnectStateEnum.NoConnect) return;
        connectState = ConnectStateEnum.NoConnect;
        try {
            close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        notifyState(0);
    }

    @Override
    public ConnectStateEnum getConnectState() {
        return connectState;
    }

    @Override
    public void setPrintListener(PrintListener printListener) {
        this.printListener = printListener;
    }

    @Override
    public int getSendintervalMs() {
        return sendintervalMs;
    }

    @Override
    public void setSendintervalMs(int sendintervalMs) {
        this.sendintervalMs = sendintervalMs;
    }

    @Override
    public synchronized void writeMsg(byte[] bytes) {
        if (outputStream == null || connectState != ConnectStateEnum.Connected) return;
        try {
            outputStream.write(bytes);
            outputStream.flush();
            if (sendintervalMs > 0) Thread.sleep(sendintervalMs);
        } catch (IOException e) {
            e.printStackTrace();
            disConnect();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void writeMsgAsync(final byte[] bytes) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                writeMsg(bytes);
            }
        }).start();
    }

    /** Reads one reply; only meaningful while the link does not read on its own. */
    @Override
    public byte[] readMsg() {
        if (inputStream == null) return null;
        try {
            return BaseDriver.input2byte(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
            disConnect();
            return null;
        }
    }

    @Override
    public boolean getIsPrinting() {
        return false;
    }

    @Override
    public boolean getisAlwaysReadInputStream() {
        return alwaysReadInputStream;
    }

    @Override
    public void setAlwaysReadInputStream(boolean alwaysReadInputStream) {
        this.alwaysReadInputStream = alwaysReadInputStream;
    }
}
