package com.fenterio.terminal.roam;

public class RuaDeviceInfoHolder {
    private static final RuaDeviceInfoHolder instance = new RuaDeviceInfoHolder();
    public static RuaDeviceInfoHolder getInstance() { return instance; }
}
