package com.google.android.gms.tasks;

// Stand-in for Play services' OnCanceledListener: only the members that the SoftPOS code calls.
public interface OnCanceledListener {
    void onCanceled();
}
