package com.elo.device.peripherals;

import com.elo.device.enums.Status;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Elo device SDK's built-in barcode reader (no registry serves the SDK; the device
 * is not rebuilt): keeps its state, the commands it is sent (sent) and its callback, through which
 * scan delivers a code while the reader is enabled.
 */
public class BarCodeReader {
    public interface BarcodeReadCallback {
        void onBarcodeRead(byte[] data);
    }

    public final List<byte[]> sent = new ArrayList<>();
    private Status status = Status.DISABLED;
    private BarcodeReadCallback callback;

    public Status getStatus() {
        return status;
    }

    public void setEnabled(boolean enabled) {
        status = enabled ? Status.ENABLED : Status.DISABLED;
    }

    public boolean isKbMode() {
        return callback == null;
    }

    public byte[] sendCommand(byte[] command) {
        sent.add(command);
        return new byte[0];
    }

    public void setBarcodeReadCallback(BarcodeReadCallback callback) {
        this.callback = callback;
    }

    /** A code read by the reader. */
    public void scan(byte[] data) {
        if (status == Status.ENABLED && callback != null) callback.onBarcodeRead(data);
    }
}
