package com.fenterio.terminal.ingenico;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface IngenicoRbaWrapperUpdateListener { //GEN
    void onDeviceUpdateSuccess();
    void onDeviceUpdateStarting(UpdateType updateType);
    void onDeviceRebootAfterFirmwareUpdate();
    void onDeviceRebootAfterFenterioUpdate();
    void onDeviceRebootAfterEMVKeyUpdate();
    void onDeviceUpdateFailure(IngenicoRbaWrapperError error);
}
