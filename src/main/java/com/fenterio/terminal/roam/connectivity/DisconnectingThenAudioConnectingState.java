package com.fenterio.terminal.roam.connectivity;

import java.util.EnumSet;

import com.fenterio.terminal.roam.error.RuaWrapperError;

import com.fenterio.terminal.roam.ConnectivitySettings.ConnectivityType;

public class DisconnectingThenAudioConnectingState implements ConnectivityState {
    @Override
    public void connectToBluetoothDevice(RuaConnectivityHelper ctx, String deviceNameOrAddress) {}
    @Override
    public void onDisconnect(RuaConnectivityHelper ctx, ConnectivityType connectivityType) {}
    @Override
    public void onError(RuaConnectivityHelper ctx, RuaWrapperError error, ConnectivityType connectivityType) {}
    @Override
    public void getDeviceInformation(RuaConnectivityHelper ctx) {}
    @Override
    public void onConnect(RuaConnectivityHelper ctx, ConnectivityType connectivityType) {}
    @Override
    public void findDevices(RuaConnectivityHelper ctx, RuaDeviceFindListener listener, EnumSet<ConnectivityType> connectivityTypes) {}
    @Override
    public void onEnter(RuaConnectivityHelper ruaConnectivityHelper) {}
    @Override
    public void onExit(RuaConnectivityHelper ruaConnectivityHelper) {}
    @Override
    public void cancelFind(RuaConnectivityHelper ruaConnectivityHelper) {}
    @Override
    public void findPairableDevices(RuaConnectivityHelper ruaConnectivityHelper, RuaDeviceFindListener ruaDeviceFindListener) {}
    @Override
    public void disconnect(RuaConnectivityHelper ruaConnectivityHelper) {}
    @Override
    public void connectToUsbDevice(RuaConnectivityHelper ruaConnectivityHelper, String string1) {}
}
