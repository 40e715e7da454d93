/*
 * Captures the card status the terminal reports, read once from its response parameter at
 * construction. Handling passes the event to the visitor and then marks it handled.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.terminal.ingenico.dto.ResponseBase;
import com.ingenico.rba_sdk.MESSAGE_ID;
import com.ingenico.rba_sdk.PARAMETER_ID;

public class CardStatusEvent extends ResponseBase
{
    private final IngenicoCardStatus cardStatus;

    public CardStatusEvent( MESSAGE_ID msgId )
    {
        super(msgId);

        final IngenicoParameterReader parameterReader = new IngenicoParameterReader();
        this.cardStatus = IngenicoCardStatus.getStatusById(parameterReader.readParameter( PARAMETER_ID.P09_RES_CARD_STATUS ) );

    }

    public IngenicoCardStatus getCardStatus() {
        return cardStatus;
    }

    @Override
    public void handle( final ResponseVisitor visitor )
    {
        // The visitor receives this event through visitSetAllowedPayment, so card status handling
        // lives in that method.
        visitor.visitSetAllowedPayment( this );
        markHandled();
    }
}
