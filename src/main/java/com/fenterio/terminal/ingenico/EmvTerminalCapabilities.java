/*
 * Response for M33_07 messages; handle calls visitEmvTerminalCapabilities on the visitor first,
 * then marks the response handled.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.terminal.ingenico.dto.ResponseBase;
import com.ingenico.rba_sdk.MESSAGE_ID;

public class EmvTerminalCapabilities extends ResponseBase {
    public EmvTerminalCapabilities(MESSAGE_ID id) {
        super(id);
    }

    @Override
    public void handle(ResponseVisitor handler) {
        handler.visitEmvTerminalCapabilities(this);
        markHandled();
    }
}
