/*
 * Delivers EMV terminal capabilities through onCapabilities and completion through onSuccess; no
 * error callback exists.
 */
package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.dto.IngenicoEmvTerminalCapabilities;

public interface TerminalCapabilitiesListener extends BaseTransactionListener {
    void onSuccess();

    void onCapabilities(IngenicoEmvTerminalCapabilities capabilities);
}
