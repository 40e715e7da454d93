package com.ingenico.ipclbridge;

import android.content.Context;

import com.ingenico.pclutilities.PclUtilities;

import java.util.HashSet;
import java.util.Set;

/** Stand-in for the Ingenico PCL libraries (a device SDK that no registry serves): the members this project calls. This host has no PCL reader paired. */
public class iPclBridge {

    public enum Severity {
        DEBUG, INFO, WARNING, ERROR
    }

    public interface Delegate {
        void BridgeDidOpenFor(String address, Integer port);

        void BridgeDidClose(String address);

        void IPclBridgeLogEntry(String message, String component, Severity severity);
    }

    private final int port;
    private final String address;
    private final Delegate delegate;
    private boolean running;

    private iPclBridge(int port, String address, Delegate delegate) {
        this.port = port;
        this.address = address;
        this.delegate = delegate;
    }

    public static iPclBridge InitiateBridgeFor(int port, String address, Delegate delegate, Context context) {
        return new iPclBridge(port, address, delegate);
    }

    /** The companions paired over Bluetooth; none on this host. */
    public Set<PclUtilities.BluetoothCompanion> GetConnectedDevices() {
        return new HashSet<>();
    }

    public void Start() {
        running = true;
        delegate.IPclBridgeLogEntry("bridge started for " + address + ":" + port, "iPclBridge", Severity.INFO);
    }

    public void Stop() {
        if (running) {
            running = false;
            delegate.BridgeDidClose(address);
        }
    }
}
