package com.fenterio.terminal.roam.connectivity;

import com.fenterio.terminal.roam.ConnectivitySettings.ConnectivityType;

public interface RuaDeviceFindListener { //GEN
    void ruaDeviceSearchDone();
    void notAcquired();
    void acquired();
    void ruaDeviceFound(String serialNumber, ConnectivityType connectivityType);
}
