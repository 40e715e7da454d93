package com.fenterio.terminal.roam;

import com.fenterio.terminal.roam.models.UpdateType;

import com.fenterio.terminal.roam.error.RuaWrapperError;

public interface RuaWrapperUpdateListener {
    default void onDeviceUpdateStarting(UpdateType eventType) {}
    default void onDeviceUpdateFailure(RuaWrapperError error) {}
    default void onDeviceUpdateSuccess() {}
}
