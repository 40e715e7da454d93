package com.pelriren.softpos.interfaces;

/* Told when the PIN entered on the PIN app is wrong. */
public interface PinAppListener {
    void onPinWrong();

    default void onPinAppClosed() {
    }
}
