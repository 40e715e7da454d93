package com.fenterio.terminal.roam;

import com.fenterio.terminal.roam.error.RuaWrapperError;

public interface RuaWrapperUpdateListener { //GEN
    void onDeviceUpdateStarting(UpdateType eventType);
    void onDeviceUpdateFailure(RuaWrapperError error);
    void onDeviceUpdateSuccess();
}
