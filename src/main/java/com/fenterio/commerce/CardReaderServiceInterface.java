package com.fenterio.commerce;

import com.ingenico.ipclbridge.iPclBridge;

public interface CardReaderServiceInterface {
    boolean isCardReaderAvailable();
    void setCardReaderServiceListener(CardReaderServiceListener cardReaderServiceListener);
    void startCardReaderService();
    void BridgeDidClose(String address);
    void BridgeDidOpenFor(String address, Integer port);
    void IPclBridgeLogEntry(String message, String component, iPclBridge.Severity severity);
    void stopCardReaderService();
}
