/*
 * Checks once, on entry, whether a card sits in the reader and hands the answer to the callback
 * given at construction; it has no message handling of its own.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.IngenicoEmvCardInsertedStatus;
import com.fenterio.terminal.ingenico.IngenicoEmvStatus;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;

public class CardRemovedCheckState extends TransactionState {
    private final IngenicoOperation rbaSession;

    private final CardStatusCallback callback;

    public CardRemovedCheckState(IngenicoRbaWrapper wrapper, CardStatusCallback callback) {
        rbaSession = new IngenicoOperation(wrapper);

        this.callback = callback;
    }

    @Override
    public TransactionStateId getStateId() {
        return TransactionStateId.VERIFY_CARD_REMOVED_INITIALLY;
    }

    @Override
    public void enter() {
        // Checking for card removal
        IngenicoEmvStatus emvStatus = rbaSession.getEmvStatus();
        // Only INSERTED counts as present; any other status yields false.
        boolean inserted = emvStatus.getCardInsertedStatus() == IngenicoEmvCardInsertedStatus.INSERTED;

        callback.status(inserted);
    }

    /**
     * Receives true when a card is still inserted, false otherwise.
     */
    public interface CardStatusCallback {
        void status(boolean inserted);
    }
}
