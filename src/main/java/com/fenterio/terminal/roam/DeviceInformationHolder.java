package com.fenterio.terminal.roam;

import com.fenterio.terminal.roam.dto.RuaDeviceInformation;

/**
 * The information last read from the connected Roam reader, shared by the connection states.
 */
public class DeviceInformationHolder {
    private static final DeviceInformationHolder instance = new DeviceInformationHolder();

    private RuaDeviceInformation deviceInformation;

    public static DeviceInformationHolder getInstance() {
        return instance;
    }

    public synchronized RuaDeviceInformation getDeviceInformation() {
        return deviceInformation;
    }

    public synchronized void setDeviceInformation(RuaDeviceInformation deviceInformation) {
        this.deviceInformation = deviceInformation;
    }
}
