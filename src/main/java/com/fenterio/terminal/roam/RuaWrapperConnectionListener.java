package com.fenterio.terminal.roam;

import com.fenterio.terminal.roam.dto.RuaDeviceInformation;
import com.fenterio.terminal.roam.error.RuaWrapperError;

public interface RuaWrapperConnectionListener {
    default void onDeviceConnectFailure(RuaWrapperError ruaWrapperError) {}
    default void onDeviceConnect(RuaDeviceInformation ruaDeviceInformation) {}
    default void onDeviceDisconnect() {}
}
