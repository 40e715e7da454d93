package com.fenterio.terminal.roam;

import com.fenterio.terminal.roam.connectivity.RuaDeviceStatusHandler;

import com.valnetia.roamreaderunifiedapi.DeviceManager;
import com.valnetia.roamreaderunifiedapi.constants.CommunicationType;
import com.valnetia.roamreaderunifiedapi.data.Device;

/**
 * Holds the reader API's device manager and the reader that is active, shared by the connection
 * helper and the wrapper.
 */
public class RuaManager {
    private static final RuaManager instance = new RuaManager();

    private final DeviceManager deviceManager = new DeviceManager();
    private Device activeDevice;
    private RuaDeviceStatusHandler activeStatusHandler;

    public static RuaManager getInstance() {
        return instance;
    }

    public DeviceManager getDeviceManager() {
        return deviceManager;
    }

    public synchronized Device getActiveDevice() {
        return activeDevice;
    }

    /** Makes the device the one requests go to. */
    public synchronized boolean activateDevice(Device device) {
        activeDevice = device;
        return device != null;
    }

    /** Makes the audio jack the active connection. */
    public synchronized boolean activateAudioDevice() {
        activeDevice = new Device(CommunicationType.AudioJack, "AudioJack", null, null);
        return true;
    }

    /** The status handler of the active connection hears the reader's connection events. */
    public synchronized boolean initializeActiveManager(RuaDeviceStatusHandler statusHandler) {
        activeStatusHandler = statusHandler;
        return activeDevice != null && statusHandler != null;
    }

    public synchronized void resetDevice() {
        activeDevice = null;
        activeStatusHandler = null;
    }

    public synchronized boolean isBluetoothActive() {
        return activeDevice != null && activeDevice.getConnectionType() == CommunicationType.Bluetooth;
    }
}
