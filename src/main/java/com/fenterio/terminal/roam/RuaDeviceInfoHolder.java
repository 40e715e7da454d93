package com.fenterio.terminal.roam;

import com.fenterio.terminal.roam.dto.RuaDeviceInformation;

/** Holds the information of the reader last connected. */
public class RuaDeviceInfoHolder {
    private static final RuaDeviceInfoHolder instance = new RuaDeviceInfoHolder();

    private volatile RuaDeviceInformation deviceInformation;

    public static RuaDeviceInfoHolder getInstance() { return instance; }

    public RuaDeviceInformation getDeviceInformation() { return deviceInformation; }

    public void setDeviceInformation(RuaDeviceInformation deviceInformation) { this.deviceInformation = deviceInformation; }
}
