/*
 * Reports that a card number prompt closed, or which position was chosen.
 */
package com.bellera.app.top.uilayer.interfaces;

public interface CardNoConfirmationListner {
    void onClosed();

    void onCardNoSelection(int position);
}
