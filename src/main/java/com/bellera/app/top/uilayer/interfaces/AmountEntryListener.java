package com.bellera.app.top.uilayer.interfaces;

/**
 * Amount field events: typing started, amount cleared.
 */
public interface AmountEntryListener {

    void onAmountTypingStarted();

    void onAmountCleared();
}
