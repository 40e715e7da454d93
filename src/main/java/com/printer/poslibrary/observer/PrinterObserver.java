package com.printer.poslibrary.observer;

import com.printer.poslibrary.connect.PrinterInterface;

/**
 * Receives events from a PrinterInterface: connection state changes, bytes read while connecting,
 * and async print progress.
 */
public interface PrinterObserver {

    /**
     * 连接状态返回
     * @param printer
     * @param connectState
     */
    void printerObserverCallback(PrinterInterface printer, int connectState);

    /**
     * 连接过程中读取到的信息
     * @param printer
     * @param bytes
     */
    void printerReadMsgCallback(PrinterInterface printer, byte[] bytes);

    /**
     * 异步打印进度回调
     * @param progress
     */
    void printProgressListener(int progress);

}
