/*
 * Builds the result of a card read from the terminal's response parameters at construction. The
 * constructor reads the exit status first. For an exit status in the accepted set it then reads
 * the card source; for a button press it checks for manual entry instead. The card data itself is
 * fetched lazily through getCardData and cached. handle passes the response to the visitor's card
 * read method and marks it handled.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.rbaconnector.RbaOperation;
import com.fenterio.terminal.ingenico.dto.ResponseBase;
import com.ingenico.rba_sdk.MESSAGE_ID;
import com.ingenico.rba_sdk.PARAMETER_ID;

import java.util.Arrays;

public class CardReadResponse extends ResponseBase
{

    /**
     * Exit statuses after which the card source is read; it includes failures such as BAD_READ and
     * CARD_DECLINED, so the source is read for unsuccessful reads too.
     */
    private static final IngenicoCardReadExitStatus acceptedExitStatuses[] = { IngenicoCardReadExitStatus.SUCCESS,
                                                                               IngenicoCardReadExitStatus.BAD_READ,
                                                                               IngenicoCardReadExitStatus.CARD_FLOOR_LIMIT_EXCEEDED,
                                                                               IngenicoCardReadExitStatus.CARD_PROXIMITY_FLOOR_LIMIT_EXCEEDED,
                                                                               IngenicoCardReadExitStatus.ENCRYPTION_FAILED,
                                                                               IngenicoCardReadExitStatus.CARD_DECLINED,
                                                                               IngenicoCardReadExitStatus.AMOUNT_NOT_SET};
    private IngenicoCardData cardData;
    private boolean manualCardEntry = false;
    private final IngenicoCardReadExitStatus exitStatus;
    private IngenicoCardSource cardSource;

    public CardReadResponse( MESSAGE_ID msgId )
    {
        super( msgId );

        IngenicoParameterReader parameterReader = new IngenicoParameterReader();

        this.exitStatus = IngenicoCardReadExitStatus.getExitStatusById( RbaOperation.getStringParam( PARAMETER_ID.P23_RES_EXIT_TYPE ) );
        // Kept as UNKNOWN for any exit status outside the accepted set, including the manual entry
        // case.
        this.cardSource = IngenicoCardSource.UNKNOWN;

        // Otherwise, a BUTTON_PRESSED exit whose track 1 parameter is exactly "L" sets
        // manualCardEntry; every other status leaves both defaults in place.
        if ( Arrays.asList(acceptedExitStatuses).contains(this.exitStatus) )
        {
            final String cardSourceId = parameterReader.readParameter(PARAMETER_ID.P23_RES_CARD_SOURCE);
            this.cardSource = IngenicoCardSource.getCardSourceById( cardSourceId );

        }
        else if ( exitStatus == IngenicoCardReadExitStatus.BUTTON_PRESSED &&
                    "L".compareTo( parameterReader.readParameter( PARAMETER_ID.P23_RES_TRACK1 ) ) == 0 )
            manualCardEntry = true;
    }

    public IngenicoCardReadExitStatus getExitStatus() {
        return exitStatus;
    }

    /**
     * False unless the button-press check in the constructor matched.
     */
    public boolean isManualCardEntry(){
        return manualCardEntry;
    }

    /** A button other than the manual entry key was pressed, which the listener is told of. */
    public boolean shouldNotifyButtonPress() {
        return exitStatus == IngenicoCardReadExitStatus.BUTTON_PRESSED && !manualCardEntry;
    }

    // Card data is read from the device once, on first request
    public synchronized IngenicoCardData getCardData( final IngenicoRbaWrapper wrapper )
    {
        // Synchronized, so concurrent callers trigger only one read. The first successful call's
        // wrapper is the one used, and later wrappers are ignored. A null result is read again on
        // the next call.
        if ( this.cardData == null )
        {
            final CardDataReader reader = new CardDataReader();
            // Uses the card source fixed at construction, which is UNKNOWN when the exit status
            // was not accepted.
            this.cardData = reader.readCardData( wrapper, this.cardSource );
        }
        return this.cardData;
    }

    public IngenicoCardSource getCardSource()
    {
        return this.cardSource;
    }

    @Override
    public void handle( final ResponseVisitor visitor )
    {
        visitor.visitCardRead( this );
        // Marked only after the visitor returns, so if visitCardRead throws, the response stays
        // unhandled.
        markHandled();
    }
}
