package com.fenterio.terminal.ingenico;

import com.ingenico.rba_sdk.MESSAGE_ID;

public class AckResponse {
    public AckResponse(MESSAGE_ID mESSAGE_ID) { } //GEN
}
