package com.fenterio.terminal.roam;

import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.fenterio.terminal.roam.connectivity.RuaDeviceStatusHandler;

public class RuaDeviceResponseHandler {
    private int responseTimeout;
    public static void setResponseTimeout(int p0) { this.responseTimeout = p0; }
    public RuaDeviceResponseHandler(DeviceResponseHandler deviceResponseHandler, RuaDeviceStatusHandler ruaDeviceStatusHandler) { } //GEN
    public RuaDeviceResponseHandler(DeviceResponseHandler deviceResponseHandler, RuaDeviceStatusHandler ruaDeviceStatusHandler, Command command) { } //GEN
}
