package com.pelriren.softpos.interfaces;

/* Callback of the SoftPOS service. */
public class DetectionListener implements InternalDetectionListener {
    public void onRiskDetected() {
    }
}
