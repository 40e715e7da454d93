package com.fenterio.terminal.roam.configuration;

import com.fenterio.terminal.roam.dto.RuaDeviceInformation;

public class RoamConfiguration {
    private int commandTimeout;
    public int getCommandTimeout() { return commandTimeout; }
    private String fenterioConfigVersion;
    public String getFenterioConfigVersion() { return fenterioConfigVersion; }
    public void saveDeviceInformation(RuaDeviceInformation ruaDeviceInformation) { }
}
