package com.fenterio.terminal.ingenico;

import com.fenterio.terminal.ingenico.dto.ResponseBase;

import com.ingenico.rba_sdk.MESSAGE_ID;

public class ResponseMessage extends ResponseBase {
    public ResponseMessage(MESSAGE_ID mESSAGE_ID) { }
    @Override
    public void handle(ResponseVisitor visitor) {}
}
