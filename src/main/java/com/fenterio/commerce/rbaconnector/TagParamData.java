package com.fenterio.commerce.rbaconnector;

import com.ingenico.rba_sdk.MESSAGE_ID;

/** One EMV tag of an RBA message (tag -1 with no data: the message's tag list is reset first). */
public class TagParamData {
    public final MESSAGE_ID messageId;
    public final Integer tag;
    public final byte[] data;
    public final int operation;

    public TagParamData(MESSAGE_ID messageId, Integer tag, byte[] data, int operation) {
        this.messageId = messageId;
        this.tag = tag;
        this.data = data;
        this.operation = operation;
    }
}
