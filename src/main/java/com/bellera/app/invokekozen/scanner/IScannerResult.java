package com.bellera.app.invokekozen.scanner;

/**
 * Outcome of a barcode scan.
 */
public interface IScannerResult {

    void onSuccess(String data);

    void onFailure(String error);
}
