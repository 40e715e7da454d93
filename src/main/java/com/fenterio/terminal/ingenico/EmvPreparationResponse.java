/*
 * Response with no data beyond its message id; handling sends it to visitEmvPreparation, then
 * marks it handled.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.terminal.ingenico.dto.ResponseBase;
import com.ingenico.rba_sdk.MESSAGE_ID;

public class EmvPreparationResponse extends ResponseBase
{
    public EmvPreparationResponse( MESSAGE_ID msgId )
    {
        super(msgId);
    }

    @Override
    public void handle( final ResponseVisitor visitor )
    {
        visitor.visitEmvPreparation( this );
        markHandled();
    }
}
