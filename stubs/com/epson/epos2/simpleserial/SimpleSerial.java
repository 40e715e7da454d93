package com.epson.epos2.simpleserial;

import android.content.Context;

import com.epson.epos2.Epos2Exception;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Epson ePOS2 SDK's serial device behind a printer (no registry serves the SDK;
 * the device is not rebuilt): a scale at the printer's address. Commands sent are kept in SENT;
 * the weigh command "W" is answered with the weight a run has placed on the scale at that address
 * (WEIGHTS, in lb, nothing placed reads 0), as "1.25LB\r0.00\r\n": the weight, then the tare.
 */
public class SimpleSerial {
    public static final List<byte[]> SENT = new ArrayList<>();
    /** The weight (lb) on the scale at each address (a printer's IP or MAC address). */
    public static final Map<String, Float> WEIGHTS = new ConcurrentHashMap<>();
    private String target;
    private String address;
    private ReceiveListener listener;

    public SimpleSerial(Context context) {
    }

    /** target is "BT:" or "TCP:", the address, then the device's "[local_serial]"; a target without an address reaches nothing. */
    public void connect(String target, int timeout) throws Epos2Exception {
        if (target == null || target.isEmpty()) throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        if (this.target != null) throw new Epos2Exception(Epos2Exception.ERR_ILLEGAL);
        String address = target.replaceFirst("^[A-Z]+:", "").replaceFirst("\\[.*]$", "");
        if (address.isEmpty()) throw new Epos2Exception(Epos2Exception.ERR_CONNECT);
        this.target = target;
        this.address = address;
    }

    public void disconnect() throws Epos2Exception {
        if (target == null) throw new Epos2Exception(Epos2Exception.ERR_ILLEGAL);
        target = null;
    }

    public void sendCommand(byte[] data) throws Epos2Exception {
        if (target == null) throw new Epos2Exception(Epos2Exception.ERR_CONNECT);
        SENT.add(data);
        ReceiveListener receiver = listener;
        if (receiver != null && new String(data, StandardCharsets.UTF_8).startsWith("W")) {
            float weight = WEIGHTS.getOrDefault(address, 0f);
            receiver.onSimpleSerialReceive(this, String.format(Locale.US, "%.2fLB\r0.00\r\n", weight).getBytes(StandardCharsets.UTF_8));
        }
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
