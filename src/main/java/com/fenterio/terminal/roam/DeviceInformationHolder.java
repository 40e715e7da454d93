package com.fenterio.terminal.roam;

public class DeviceInformationHolder {
    private static final DeviceInformationHolder instance = new DeviceInformationHolder();
    public static DeviceInformationHolder getInstance() { return instance; }
}
