package com.fenterio.terminal.roam.connectivity;

public interface DeviceConnectionStatusHandler {
    default void onError(String error, com.fenterio.terminal.roam.ConnectivitySettings.ConnectivityType connectionType) {}
    default void onDisconnected(com.fenterio.terminal.roam.ConnectivitySettings.ConnectivityType connectionType) {}
    default void onConnected(com.fenterio.terminal.roam.ConnectivitySettings.ConnectivityType connectionType) {}
}
