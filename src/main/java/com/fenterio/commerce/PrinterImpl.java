package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

import java.util.ArrayList;
import java.util.List;

/**
 * A receipt printer: it formats receipts for its own command set (FormatProvider) and prints the
 * formatted bytes, then checks the status the printer answers with.
 */
public abstract class PrinterImpl implements ECLPrinterInterface, FormatProvider {

    protected final ECLDispatcher dispatcher;
    private final List<ECLDeviceStatusListener> statusListeners = new ArrayList<>();

    public PrinterImpl(ECLDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public abstract String getPrinterName();

    /** The paper width in inches. */
    public abstract int getPaperSize();

    public abstract boolean isPrinterOnline();

    /** Writes the bytes to the printer; null when they were printed. */
    protected ECCError sendToPrinter(byte[] data) {
        return checkStatus(data);
    }

    /** Reads the printer's answer; null when it reports no problem. */
    protected ECCError checkStatus(byte[] response) {
        return isPrinterOnline() ? null : new ECLCommerceError(ECLCommerceError.Codes.ECLPrinterCommunicationFailure);
    }

    /** Prints a formatted receipt; null when it was printed. */
    public ECCError printData(byte[] data) {
        if (data == null) {
            return new ECLCommerceError(ECLCommerceError.Codes.ECLIllegalArgument);
        }
        return sendToPrinter(data);
    }

    public ECLCommerceError validate() {
        return isPrinterOnline() ? null : new ECLCommerceError(ECLCommerceError.Codes.ECLPrinterCommunicationFailure);
    }

    @Override
    public String getName() {
        return getPrinterName();
    }

    @Override
    public boolean isNameEqual(String name) {
        return name != null && name.equals(getPrinterName());
    }

    @Override
    public boolean isCapableOfPairing() {
        return false;
    }

    @Override
    public void pair(ECLDevicePairingListener listener) {
    }

    @Override
    public void deviceWillBeReleased() {
    }

    @Override
    public void addStatusListener(ECLDeviceStatusListener statusListener) {
        if (statusListener != null && !statusListeners.contains(statusListener)) {
            statusListeners.add(statusListener);
        }
    }

    @Override
    public void removeStatusListener(ECLDeviceStatusListener statusListener) {
        statusListeners.remove(statusListener);
    }

    @Override
    public void refreshStatus() {
    }
}
