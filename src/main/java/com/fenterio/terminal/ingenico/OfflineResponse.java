/*
 * Response for M00 offline messages; handle calls visitOffline on the visitor first, then marks
 * the response handled.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.terminal.ingenico.dto.ResponseBase;
import com.ingenico.rba_sdk.MESSAGE_ID;

public class OfflineResponse extends ResponseBase {
    public OfflineResponse(MESSAGE_ID id) {
        super(id);
    }

    @Override
    public void handle(ResponseVisitor handler) {
        handler.visitOffline(this);
        markHandled();
    }
}
