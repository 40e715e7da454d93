package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.transaction.EmvRemoveCardState.CardRemovedListener;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;

/**
 * Waits for the card to be removed like EmvRemoveCardState, but under the id of the initial removal,
 * so that the flow goes on from the amount step and reads the card again.
 */
public class EmvRemoveCardAndReadAgainState extends EmvRemoveCardState {
    public EmvRemoveCardAndReadAgainState(IngenicoRbaWrapper wrapper, CardRemovedListener listener) {
        super(wrapper, listener);
    }

    @Override
    public TransactionStateId getStateId() {
        return TransactionStateId.EMV_TXN_REMOVE_CARD_INITIALLY;
    }
}
