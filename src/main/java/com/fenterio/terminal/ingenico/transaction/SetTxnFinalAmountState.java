/*
 * Behaves exactly like SetTxnAmountState but reports the SET_TXN_FINAL_AMOUNT state id.
 */
package com.fenterio.terminal.ingenico.transaction;

public class SetTxnFinalAmountState extends SetTxnAmountState {
    @Override
    public TransactionStateId getStateId() {
        return TransactionStateId.SET_TXN_FINAL_AMOUNT;
    }
}
