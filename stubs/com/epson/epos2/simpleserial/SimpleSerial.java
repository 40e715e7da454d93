package com.epson.epos2.simpleserial;

import android.content.Context;

import com.epson.epos2.Epos2Exception;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Epson ePOS2 SDK's serial device behind a printer (no registry serves the SDK;
 * the device is not rebuilt). Commands sent are kept in SENT; no data comes back.
 */
public class SimpleSerial {
    public static final List<byte[]> SENT = new ArrayList<>();
    private String target;
    private ReceiveListener listener;

    public SimpleSerial(Context context) {
    }

    public void connect(String target, int timeout) throws Epos2Exception {
        if (target == null || target.isEmpty()) throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        if (this.target != null) throw new Epos2Exception(Epos2Exception.ERR_ILLEGAL);
        this.target = target;
    }

    public void disconnect() throws Epos2Exception {
        if (target == null) throw new Epos2Exception(Epos2Exception.ERR_ILLEGAL);
        target = null;
    }

    public void sendCommand(byte[] data) throws Epos2Exception {
        if (target == null) throw new Epos2Exception(Epos2Exception.ERR_CONNECT);
        SENT.add(data);
    }

    /** Connection events (the scale's link going up or down); the stand-in keeps the listener only. */
    public void setConnectionEventListener(com.epson.epos2.ConnectionListener listener) {
        connectionListener = listener;
    }

    private com.epson.epos2.ConnectionListener connectionListener;

    public void setReceiveEventListener(ReceiveListener listener) {
        this.listener = listener;
    }
}
