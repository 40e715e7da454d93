package com.fenterio.terminal.ingenico;

import com.fenterio.terminal.ingenico.dto.IngenicoDeviceInformation;

public class IngenicoDeviceHolder {
    private static final IngenicoDeviceHolder instance = new IngenicoDeviceHolder();
    public static IngenicoDeviceHolder getInstance() { return instance; }
    private IngenicoDeviceInformation deviceInformation;
    public IngenicoDeviceInformation getDeviceInformation() { return deviceInformation; }
    public void setDeviceInformation(IngenicoDeviceInformation ingenicoDeviceInformation) { this.deviceInformation = ingenicoDeviceInformation; }
}
