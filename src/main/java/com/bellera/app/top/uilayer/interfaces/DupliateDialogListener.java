/*
 * Reports which button, retry or wait, was pressed.
 */
package com.bellera.app.top.uilayer.interfaces;

public interface DupliateDialogListener {

    void onRetryButtonClicked();

    void onWaitButtonClicked();
}
