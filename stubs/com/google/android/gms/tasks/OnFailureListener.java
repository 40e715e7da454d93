package com.google.android.gms.tasks;

// Stand-in for Play services' OnFailureListener: only the members that the SoftPOS code calls.
public interface OnFailureListener {
    void onFailure(Exception e);
}
