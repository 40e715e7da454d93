package com.fenterio.terminal.ingenico;

import com.fenterio.terminal.ingenico.models.UpdateType;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface IngenicoRbaWrapperUpdateListener {
    default void onDeviceUpdateSuccess() {}
    default void onDeviceUpdateStarting(UpdateType updateType) {}
    default void onDeviceRebootAfterFirmwareUpdate() {}
    default void onDeviceRebootAfterFenterioUpdate() {}
    default void onDeviceRebootAfterEMVKeyUpdate() {}
    default void onDeviceUpdateFailure(IngenicoRbaWrapperError error) {}
}
