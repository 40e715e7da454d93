package com.fenterio.commerce;

public interface RBAUpdateListener {
    default void onDeviceUpdateStarting(ECLCommerceCardReaderUpdateType eCLCommerceCardReaderUpdateType) {}
    default void onDeviceUpdateFailure(ECLCommerceError eCLCommerceError) {}
    default void onDeviceUpdateSuccess() {}
    default void onDeviceRebootAfterFenterioUpdate() {}
    default void onDeviceRebootAfterEMVKeyUpdate() {}
    default void onDeviceRebootAfterFirmwareUpdate() {}
}
