package com.fenterio.terminal.roam.connectivity;

import com.fenterio.terminal.roam.ConnectivitySettings.ConnectivityType;

public class RuaDeviceStatusHandler {
    public void addRuaWrapperConnectionListener(DeviceConnectionStatusHandler deviceConnectionStatusHandler) { }
    public RuaDeviceStatusHandler(ConnectivityType connectivityType) { }
}
