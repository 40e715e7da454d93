/*
 * Reports which payment option was tapped, as a type string such as "DEBIT".
 */
package com.bellera.app.top.uilayer.cardentry;

public interface CardClickListener {
     void onCardClicked(String cardType);
}
