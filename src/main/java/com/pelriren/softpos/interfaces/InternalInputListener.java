package com.pelriren.softpos.interfaces;

/* Told when a card or PIN input ends. */
public interface InternalInputListener {
    void onInputCompleted();
    void onTimeoutOrCancelled();
}
