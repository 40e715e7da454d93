package com.fenterio.terminal.ingenico.dto;

import com.fenterio.terminal.ingenico.ResponseHandler;
import com.fenterio.terminal.ingenico.ResponseVisitor;

import com.ingenico.rba_sdk.MESSAGE_ID;

/**
 * A message from the RBA reader, handed to a visitor for the message kind it is. It remembers
 * whether a visitor has handled it.
 */
public abstract class ResponseBase implements ResponseHandler {
    private final MESSAGE_ID messageId;
    private boolean handled;

    public ResponseBase() {
        this(null);
    }

    public ResponseBase(MESSAGE_ID messageId) {
        this.messageId = messageId;
    }

    public MESSAGE_ID getMessageId() {
        return messageId;
    }

    public boolean isHandled() {
        return handled;
    }

    protected void markHandled() {
        handled = true;
    }

    @Override
    public abstract void handle(ResponseVisitor visitor);
}
