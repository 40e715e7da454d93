package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.dto.IngenicoEmvTerminalCapabilities;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;

public interface EmvTerminalCapabilitiesListener {
    default void onTerminalCapabilities(IngenicoEmvTerminalCapabilities ingenicoEmvTerminalCapabilities) {}
    default void onTerminalCapabilitiesFailed() {}
    default void onEmvTerminalCapabilitiesFailure() {}
    default void onStateFinished() {}
    default void onEmvTerminalCapabilitiesDataAvailable(IngenicoEmvTerminalCapabilities capabilities) {}
    default void onStatus(IngenicoRbaWrapperStatus status) {}
}
