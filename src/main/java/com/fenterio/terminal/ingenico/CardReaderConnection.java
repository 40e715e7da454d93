package com.fenterio.terminal.ingenico;

import deckard.hardware.Connections;
import com.fenterio.commerce.rbaconnector.ParamData;
import com.fenterio.commerce.rbaconnector.RbaOperation;
import com.fenterio.commerce.rbaconnector.TagParamData;
import com.ingenico.rba_sdk.ERROR_ID;
import com.ingenico.rba_sdk.MESSAGE_ID;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The one link to the card reader: connects through the given settings until one attempt succeeds
 * or the settings run out, and sends messages only while RBA reports the reader connected.
 */
public enum CardReaderConnection {
    INSTANCE;

    private static final Logger LOG = LoggerFactory.getLogger(CardReaderConnection.class);

    private volatile boolean connected;

    public boolean isConnected() {
        return connected;
    }

    public synchronized ERROR_ID connectCardReader(ConnectivitySettings connectivitySettings, Connections connections, IngenicoConfigurationHelper ingenicoConfigurationHelper) {
        if (connectivitySettings == null) {
            return ERROR_ID.RESULT_ERROR_NOT_AVAILABLE;
        }
        connectivitySettings.retrieveConnectionInformation(connections);
        ERROR_ID result;
        do {
            connectivitySettings.setConnectionTimeout();
            result = connectivitySettings.connect(ingenicoConfigurationHelper, LOG, "[INGENICO] " + connectivitySettings.getConnectionMethod() + " ");
        } while (result != ERROR_ID.RESULT_SUCCESS && !connectivitySettings.connectionExhausted());
        return result;
    }

    public synchronized ERROR_ID disconnect() {
        ERROR_ID result = RbaOperation.disconnect();
        connected = false;
        return result;
    }

    public void onConnectedSignal() {
        connected = true;
    }

    public void onDisconnectedSignal() {
        connected = false;
    }

    public ERROR_ID disconnectAndConnect(IngenicoRbaWrapper ingenicoRbaWrapper, ConnectivitySettings connectivitySettings, Connections connections, IngenicoConfigurationHelper ingenicoConfigurationHelper) {
        disconnect();
        return connectCardReader(connectivitySettings, connections, ingenicoConfigurationHelper);
    }

    public ERROR_ID processMessage(MESSAGE_ID messageId, List<ParamData> params, List<TagParamData> tagParams) {
        if (!connected) {
            return ERROR_ID.RESULT_ERROR_NOT_CONNECTED;
        }
        return RbaOperation.processMessageWithParameters(messageId, params, tagParams);
    }

    public ERROR_ID sendCustomMessage(String message, Boolean printTimeline) {
        if (!connected) {
            return ERROR_ID.RESULT_ERROR_NOT_CONNECTED;
        }
        return RbaOperation.sendCustomMessage(message, printTimeline != null && printTimeline);
    }
}
