/*
 * Reads the EMV status eagerly when constructed, using a fresh IngenicoEmvStatusReader, and
 * exposes the result through getConfig. handle passes the response to the visitor's EMV status
 * method.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.terminal.ingenico.dto.ResponseBase;
import com.ingenico.rba_sdk.MESSAGE_ID;

public class EmvStatus extends ResponseBase
{
    private final IngenicoEmvStatus config;

    public EmvStatus( MESSAGE_ID msgId )
    {
        super(msgId);
        this.config = (new IngenicoEmvStatusReader()).readEmvStatus();
    }

    @Override
    public void handle( final ResponseVisitor visitor )
    {
        visitor.visitEmvStatus( this );
    }

    public IngenicoEmvStatus getConfig()
    {
        return config;
    }
}
