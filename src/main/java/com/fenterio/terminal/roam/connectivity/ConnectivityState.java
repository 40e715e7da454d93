package com.fenterio.terminal.roam.connectivity;

import com.fenterio.terminal.roam.ConnectivitySettings.ConnectivityType;
import java.util.EnumSet;
import com.fenterio.terminal.roam.error.RuaWrapperError;

public interface ConnectivityState { //GEN
    void pair(RuaConnectivityHelper ruaConnectivityHelper, RuaDevicePairingListener ruaDevicePairingListener);
    void pairingFinished(RuaConnectivityHelper ruaConnectivityHelper);
    void connectToAudioDevice(RuaConnectivityHelper ruaConnectivityHelper);
    void connectToUsbDevice(RuaConnectivityHelper ruaConnectivityHelper, String string1);
    void disconnect(RuaConnectivityHelper ruaConnectivityHelper);
    void findPairableDevices(RuaConnectivityHelper ruaConnectivityHelper, RuaDeviceFindListener ruaDeviceFindListener);
    void cancelFind(RuaConnectivityHelper ruaConnectivityHelper);
    void onExit(RuaConnectivityHelper ruaConnectivityHelper);
    void onEnter(RuaConnectivityHelper ruaConnectivityHelper);
    void findDevices(RuaConnectivityHelper ctx, RuaDeviceFindListener listener, EnumSet<ConnectivityType> connectivityTypes);
    void onConnect(RuaConnectivityHelper ctx, ConnectivityType connectivityType);
    void getDeviceInformation(RuaConnectivityHelper ctx);
    void onError(RuaConnectivityHelper ctx, RuaWrapperError error, ConnectivityType connectivityType);
    void onDisconnect(RuaConnectivityHelper ctx, ConnectivityType connectivityType);
    void connectToBluetoothDevice(RuaConnectivityHelper ctx, String deviceNameOrAddress);
}
