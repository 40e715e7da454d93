package com.fenterio.terminal.roam.dto;

public class RuaDeviceStatusResponse {
    private com.fenterio.terminal.ingenico.dto.DeviceStatusInformation deviceStatusInformation;
    public com.fenterio.terminal.ingenico.dto.DeviceStatusInformation getDeviceStatusInformation() { return deviceStatusInformation; }
}
