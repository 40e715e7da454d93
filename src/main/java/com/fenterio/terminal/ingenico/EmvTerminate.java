/*
 * Response for M33_06 EMV terminate messages; handle calls visitEmvTerminate first, then marks
 * itself handled.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.terminal.ingenico.dto.ResponseBase;
import com.ingenico.rba_sdk.MESSAGE_ID;

public class EmvTerminate extends ResponseBase {
    public EmvTerminate(MESSAGE_ID id) {
        super(id);
    }

    @Override
    public void handle(ResponseVisitor handler) {
        handler.visitEmvTerminate(this);
        markHandled();
    }
}
