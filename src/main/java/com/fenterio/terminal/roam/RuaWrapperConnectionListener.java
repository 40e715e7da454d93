package com.fenterio.terminal.roam;

import com.fenterio.terminal.roam.dto.RuaDeviceInformation;
import com.fenterio.terminal.roam.error.RuaWrapperError;

public interface RuaWrapperConnectionListener { //GEN
    void onDeviceConnectFailure(RuaWrapperError ruaWrapperError);
    void onDeviceConnect(RuaDeviceInformation ruaDeviceInformation);
    void onDeviceDisconnect();
}
