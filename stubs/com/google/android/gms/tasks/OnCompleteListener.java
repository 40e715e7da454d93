package com.google.android.gms.tasks;

// Stand-in for Play services' OnCompleteListener: only the members that the SoftPOS code calls.
public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
