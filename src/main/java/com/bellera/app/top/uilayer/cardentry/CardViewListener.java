/*
 * Reports that a fragment's views are ready, naming it "card" or "wallet".
 */
package com.bellera.app.top.uilayer.cardentry;

public interface CardViewListener {
    void onViewReady(String cardType);
}
