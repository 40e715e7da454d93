package com.bellera.app.top.uilayer.interfaces;

/**
 * Told when a transaction type chip is selected.
 */
public interface TxnSelectionListener {

    void onTxnLayoutSelected();
}
