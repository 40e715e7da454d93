package com.pelriren.softpos.interfaces;

/* Callback of the SoftPOS service. */
public class RupayTransactionListener {
    public void onSecondTap() {
    }
}
