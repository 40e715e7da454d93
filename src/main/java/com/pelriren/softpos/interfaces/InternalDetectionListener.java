package com.pelriren.softpos.interfaces;

/* Told when the risk worker detects a risk. */
public interface InternalDetectionListener {
    void onRiskDetected();
}
