package com.google.android.gms.tasks;

// Stand-in for Play services' OnSuccessListener: only the members that the SoftPOS code calls.
public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
