package com.bellera.app.invokekozen.scanner;

import vendor.kozen.hardware.scan.V1_0.IScanCallback;

/**
 * Callback the scan service calls with a decoded barcode or a timeout.
 */
public interface ScannerCallBack extends IScanCallback {
}
