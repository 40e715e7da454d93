/*
 * Callback with two hooks: a boolean reversal-check result and a data-clear signal.
 */
package com.bellera.app.top.business.checkstatus;

public interface onFinalStatusListener {
    void onReversalCheck(boolean isReversal);

    void onClearData();
}
