package com.ingenico.ipclbridge;

import android.content.Context;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.ingenico.pclutilities.PclUtilities;

import ingenicoreader.RbaReader;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Ingenico PCL libraries (a device SDK that no registry serves): the members this project calls.
 * The companions are the host's bonded Bluetooth devices; a started bridge opens its loopback port with the reader
 * stand-in (ingenicoreader.RbaReader) behind it, in place of the Bluetooth link to the companion.
 */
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

    /** The reader behind the bridge that runs now, null while none runs. */
    public static volatile RbaReader companion;

    /** The companions paired over Bluetooth. */
    public Set<PclUtilities.BluetoothCompanion> GetConnectedDevices() {
        Set<PclUtilities.BluetoothCompanion> companions = new HashSet<>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.getBondedDevices() != null) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                companions.add(new PclUtilities.BluetoothCompanion(device));
            }
        }
        return companions;
    }

    public void Start() {
        running = true;
        delegate.IPclBridgeLogEntry("bridge started for " + address + ":" + port, "iPclBridge", Severity.INFO);
        if (!"127.0.0.1".equals(address)) {
            try {
                RbaReader reader = new RbaReader();
                reader.start(port);
                companion = reader;
                delegate.BridgeDidOpenFor(address, port);
            } catch (java.io.IOException e) {
                delegate.IPclBridgeLogEntry("bridge failed to open: " + e, "iPclBridge", Severity.ERROR);
            }
        }
    }

    public void Stop() {
        if (running) {
            running = false;
            if (companion != null) {
                companion.stop();
                companion = null;
            }
            delegate.BridgeDidClose(address);
        }
    }
}
