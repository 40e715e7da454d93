/*
 * Builds the EMV transaction preparation data in one synchronous step: start stores the wrapper
 * and listener, and enter has RbaRequestMapper build an IngenicoEmvTransactionPreparation from the
 * wrapper and hands it to onPrepared. start must come before enter, since both fields begin null.
 * UpdateListener errors go to the same listener, while update notifications are ignored.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.RbaRequestMapper;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvTransactionPreparation;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.listeners.UpdateListener;
import com.fenterio.terminal.ingenico.transaction.listener.EmvPreparationListener;
import com.ingenico.rba_sdk.MESSAGE_ID;

public class EmvTxnPrepResponseState extends TransactionState implements UpdateListener {

    /**
     * One mapper per state object, created with it and reused each time the state is entered.
     */
    final RbaRequestMapper preparer = new RbaRequestMapper();
    private IngenicoRbaWrapper wrapper;
    private EmvPreparationListener listener = null;

    public void start(IngenicoRbaWrapper wrapper, EmvPreparationListener listener) {
        this.listener = listener;
        this.wrapper = wrapper;
    }

    @Override
    public TransactionStateId getStateId() {
        return TransactionStateId.EMV_TXN_PREP_RESPONSE;
    }

    @Override
    public void enter() {
        prepare();
    }

    private void prepare() {

        IngenicoEmvTransactionPreparation preparation = preparer.buildEmvTransactionPreparation(wrapper);
        listener.onPrepared(preparation);
    }

    @Override
    public void onError(IngenicoRbaWrapperError error) {
        listener.onError(error);
    }

    @Override
    public void onUpdated() {
        // ignore
    }

    @Override
    public void handleMessage(MESSAGE_ID id) {
        // completes synchronously. no messages expected.
    }


}
