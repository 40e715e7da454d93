package com.bellera.app.top.uilayer.interfaces;

/**
 * Selections of the tip filter view.
 */
public interface TipSelectionListener {

    void onTipLayoutSelected(boolean isTipSelected);

    void onNonCashSelected(boolean isNonCashSelected);
}
