package com.fenterio.terminal.ingenico.dto;

import com.ingenico.rba_sdk.MESSAGE_ID;
import com.fenterio.terminal.ingenico.ResponseVisitor;

public abstract class ResponseBase {
    public ResponseBase(MESSAGE_ID mESSAGE_ID) { } //GEN
    public void handle( ResponseVisitor visitor ) {} //GENOV
}
