package com.syvivia.mobile.android.mtlib;

import android.content.Context;
import android.os.Handler;

/**
 * Stand-in for the card reader SDK's reader link (no registry serves the SDK; no reader is
 * rebuilt). No reader answers: openDevice reports Connecting then Disconnected to the handler
 * (message 0, as the app's handler reads it), and every command answers an error code.
 */
public class MTSCRA {
    public static final int RESULT_NO_DEVICE = 9;
    private final Handler handler;
    private MTConnectionType connectionType = MTConnectionType.USB;
    private String address = "";

    public MTSCRA(Context context, Handler handler) {
        this.handler = handler;
    }

    public void setConnectionType(MTConnectionType type) {
        connectionType = type;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void openDevice() {
        handler.obtainMessage(0, MTConnectionState.Connecting).sendToTarget();
        handler.obtainMessage(0, MTConnectionState.Disconnected).sendToTarget();
    }

    public void closeDevice() {
        handler.obtainMessage(0, MTConnectionState.Disconnected).sendToTarget();
    }

    public boolean isDeviceConnected() {
        return false;
    }

    public void clearBuffers() {
    }

    public int sendCommandToDevice(String command) {
        return RESULT_NO_DEVICE;
    }

    public int startTransaction(byte timeLimit, byte cardType, byte option, byte[] amount, byte transactionType,
                                byte[] cashBack, byte[] currencyCode, byte reportingOption) {
        return RESULT_NO_DEVICE;
    }

    public int cancelTransaction() {
        return RESULT_NO_DEVICE;
    }

    public int setUserSelectionResult(byte status, byte selection) {
        return RESULT_NO_DEVICE;
    }

    public int setAcquirerResponse(byte[] response) {
        return RESULT_NO_DEVICE;
    }
}
