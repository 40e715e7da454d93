package com.fenterio.terminal.ingenico;

import deckard.hardware.Connections;
import com.ingenico.rba_sdk.ERROR_ID;
import java.util.List;
import com.ingenico.rba_sdk.MESSAGE_ID;
import com.fenterio.commerce.rbaconnector.ParamData;
import com.fenterio.commerce.rbaconnector.TagParamData;

public enum CardReaderConnection {
    INSTANCE;
    private boolean connected;
    public boolean isConnected() { return connected; }
    public ERROR_ID connectCardReader(ConnectivitySettings connectivitySettings, Connections connections, IngenicoConfigurationHelper ingenicoConfigurationHelper) { return null; }
    public ERROR_ID disconnect() { return null; }
    public void onConnectedSignal() { }
    public void onDisconnectedSignal() { }
    public ERROR_ID disconnectAndConnect(IngenicoRbaWrapper ingenicoRbaWrapper, ConnectivitySettings connectivitySettings, Connections connections, IngenicoConfigurationHelper ingenicoConfigurationHelper) { return null; }
    public ERROR_ID processMessage(MESSAGE_ID mESSAGE_ID, List<ParamData> list, List<TagParamData> list2) { return null; }
    public ERROR_ID sendCustomMessage(String string0, Boolean boolean1) { return null; }
}
