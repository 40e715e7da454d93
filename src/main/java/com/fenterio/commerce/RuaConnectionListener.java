package com.fenterio.commerce;

public interface RuaConnectionListener {
    default void onDeviceConnect(ECLCardReaderAttributes eCLCardReaderAttributes) {}
    default void onDisconnect() {}
    default void onDeviceConnectFailure(ECLCommerceError eCLCommerceError) {}
}
