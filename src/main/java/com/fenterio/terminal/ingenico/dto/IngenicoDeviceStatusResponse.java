package com.fenterio.terminal.ingenico.dto;

public class IngenicoDeviceStatusResponse {
    private DeviceStatusInformation deviceStatusInformation;
    public void setDeviceStatusInformation(DeviceStatusInformation deviceStatusInformation) { this.deviceStatusInformation = deviceStatusInformation; }
    public com.fenterio.terminal.ingenico.dto.DeviceStatusInformation getDeviceStatusInformation() { return deviceStatusInformation; }
}
