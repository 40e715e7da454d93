package com.bellera.app.top.uilayer.interfaces;

/**
 * A card scheme was checked or unchecked.
 */
public interface CardSelectionListener {

    void onCardSelected(boolean isChecked, String cardType);
}
