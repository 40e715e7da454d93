package com.fenterio.commerce;

public interface RBAUpdateListener { //GEN
    void onDeviceUpdateStarting(ECLCommerceCardReaderUpdateType eCLCommerceCardReaderUpdateType);
    void onDeviceUpdateFailure(ECLCommerceError eCLCommerceError);
    void onDeviceUpdateSuccess();
    void onDeviceRebootAfterFenterioUpdate();
    void onDeviceRebootAfterEMVKeyUpdate();
    void onDeviceRebootAfterFirmwareUpdate();
}
