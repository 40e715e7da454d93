package com.fenterio.commerce;

public interface RuaConnectionListener { //GEN
    void onDeviceConnect(ECLCardReaderAttributes eCLCardReaderAttributes);
    void onDisconnect();
    void onDeviceConnectFailure(ECLCommerceError eCLCommerceError);
}
