package com.zebra.sdk.comm;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

/** Stand-in for the Zebra Link-OS SDK's Bluetooth link (no registry serves the SDK): an RFCOMM (SPP) socket to the MAC address. */
public class BluetoothConnection extends StreamConnection {
    private static final UUID SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private final String macAddress;
    private BluetoothSocket socket;

    public BluetoothConnection(String macAddress) {
        this.macAddress = macAddress;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void open() throws ConnectionException {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null) throw new ConnectionException("No Bluetooth");
            socket = adapter.getRemoteDevice(macAddress).createRfcommSocketToServiceRecord(SPP);
            socket.connect();
            output = socket.getOutputStream();
        } catch (IOException | IllegalArgumentException e) {
            throw new ConnectionException("Cannot open " + macAddress + ": " + e.getMessage());
        }
    }

    @Override
    public void close() {
        output = null;
        try {
            if (socket != null) socket.close();
        } catch (IOException ignored) {
        }
    }
}
