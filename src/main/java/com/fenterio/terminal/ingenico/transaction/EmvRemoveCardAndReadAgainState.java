package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.transaction.EmvRemoveCardState.CardRemovedListener;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;

public class EmvRemoveCardAndReadAgainState {
    public EmvRemoveCardAndReadAgainState(IngenicoRbaWrapper ingenicoRbaWrapper, CardRemovedListener cardRemovedListener) { } //GEN
}
