package com.fenterio.terminal.roam.connectivity;

import com.fenterio.terminal.roam.ConnectivitySettings.ConnectivityType;

public interface RuaDeviceFindListener {
    default void ruaDeviceSearchDone() {}
    default void notAcquired() {}
    default void acquired() {}
    default void ruaDeviceFound(String serialNumber, ConnectivityType connectivityType) {}
}
