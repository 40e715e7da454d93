/*
 * Callback that passes the card holder, number, expiry month and year, CVV and amount, all as
 * strings.
 */
package com.bellera.app.top.uilayer.custom_view.manual_key;

public interface KeyDoneListener {
    void onCardValidated(String holderName, String cardNo, String expiryMonth, String expiryYear, String cvv,String amtStr);
}
