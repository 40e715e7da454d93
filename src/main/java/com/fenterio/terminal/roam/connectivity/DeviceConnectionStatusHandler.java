package com.fenterio.terminal.roam.connectivity;

public interface DeviceConnectionStatusHandler { //GEN
    void onError(String error, ConnectivitySettings.ConnectivityType connectionType);
    void onDisconnected(ConnectivitySettings.ConnectivityType connectionType);
    void onConnected(ConnectivitySettings.ConnectivityType connectionType);
}
