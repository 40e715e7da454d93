package com.pelriren.softpos.interfaces;

/* Callback of the SoftPOS service. */
public class DoubleTapListener {
    public void onDoubleTapNeeded(int a0) {
    }
}
