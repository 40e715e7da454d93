package com.fenterio.terminal.roam.dto;

public class RuaDeviceStatusResponse {
    private Object deviceStatusInformation;
    public Object getDeviceStatusInformation() { return deviceStatusInformation; } //GEN??
}
