package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.dto.IngenicoEmvTerminalCapabilities;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;

public interface EmvTerminalCapabilitiesListener { //GEN
    void onTerminalCapabilities(IngenicoEmvTerminalCapabilities ingenicoEmvTerminalCapabilities);
    void onTerminalCapabilitiesFailed();
    void onEmvTerminalCapabilitiesFailure();
    void onStateFinished();
    void onEmvTerminalCapabilitiesDataAvailable(IngenicoEmvTerminalCapabilities capabilities);
    void onStatus(IngenicoRbaWrapperStatus status);
}
