package com.fenterio.terminal.ingenico;

public enum IngenicoSignatureRequestReason {
    CVM_REQUIRED_DEVICE_CAPTURE_ERROR, CVM_REQUIRED_DEVICE_CAPTURE_NOT_SUPPORTED;
}
