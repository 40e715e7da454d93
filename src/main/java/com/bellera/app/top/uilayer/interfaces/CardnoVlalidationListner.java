/*
 * Asks the implementer to show a card number and report the choice back.
 */
package com.bellera.app.top.uilayer.interfaces;

public interface CardnoVlalidationListner {

    void showCardNo(String cardNo, CardNoConfirmationListner cardNoConfirmationListner);
}
