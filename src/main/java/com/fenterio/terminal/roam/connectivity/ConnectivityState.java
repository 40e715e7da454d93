package com.fenterio.terminal.roam.connectivity;

import com.fenterio.terminal.roam.ConnectivitySettings.ConnectivityType;
import java.util.EnumSet;
import com.fenterio.terminal.roam.error.RuaWrapperError;

public interface ConnectivityState {
    default void pair(RuaConnectivityHelper ruaConnectivityHelper, RuaDevicePairingListener ruaDevicePairingListener) {}
    default void pairingFinished(RuaConnectivityHelper ruaConnectivityHelper) {}
    default void connectToAudioDevice(RuaConnectivityHelper ruaConnectivityHelper) {}
    default void connectToUsbDevice(RuaConnectivityHelper ruaConnectivityHelper, String string1) {}
    default void disconnect(RuaConnectivityHelper ruaConnectivityHelper) {}
    default void findPairableDevices(RuaConnectivityHelper ruaConnectivityHelper, RuaDeviceFindListener ruaDeviceFindListener) {}
    default void cancelFind(RuaConnectivityHelper ruaConnectivityHelper) {}
    default void onExit(RuaConnectivityHelper ruaConnectivityHelper) {}
    default void onEnter(RuaConnectivityHelper ruaConnectivityHelper) {}
    default void findDevices(RuaConnectivityHelper ctx, RuaDeviceFindListener listener, EnumSet<ConnectivityType> connectivityTypes) {}
    default void onConnect(RuaConnectivityHelper ctx, ConnectivityType connectivityType) {}
    default void getDeviceInformation(RuaConnectivityHelper ctx) {}
    default void onError(RuaConnectivityHelper ctx, RuaWrapperError error, ConnectivityType connectivityType) {}
    default void onDisconnect(RuaConnectivityHelper ctx, ConnectivityType connectivityType) {}
    default void connectToBluetoothDevice(RuaConnectivityHelper ctx, String deviceNameOrAddress) {}
}
