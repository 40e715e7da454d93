/*
 * Response for M20 signature messages; handle calls visitSignature on the visitor first, then
 * marks the response handled.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.terminal.ingenico.dto.ResponseBase;
import com.ingenico.rba_sdk.MESSAGE_ID;

public class SignatureResponse extends ResponseBase {
    public SignatureResponse(MESSAGE_ID id) {
        super(id);
    }

    @Override
    public void handle(ResponseVisitor handler) {
        handler.visitSignature(this);
        markHandled();
    }
}
