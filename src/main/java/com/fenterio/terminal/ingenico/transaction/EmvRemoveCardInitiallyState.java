/*
 * Takes all its behaviour from EmvRemoveCardState, passing the wrapper and listener to its
 * constructor, but reports EMV_TXN_REMOVE_CARD_INITIALLY as its id and never reports ready.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;

/** @see #getStateId */
public class EmvRemoveCardInitiallyState extends EmvRemoveCardState {

    public EmvRemoveCardInitiallyState(IngenicoRbaWrapper wrapper, CardRemovedListener listener) {
        super(wrapper, listener);
    }

    @Override
    public TransactionStateId getStateId() {
        return TransactionStateId.EMV_TXN_REMOVE_CARD_INITIALLY;
    }

    @Override
    public boolean isReady() {
        return false;
    }
}
