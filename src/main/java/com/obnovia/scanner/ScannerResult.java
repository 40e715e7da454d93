package com.obnovia.scanner;

/**
 * Receives each scanned text from the scanner service.
 */
public interface ScannerResult {
    void onResult(String result);
}
