package com.obnovia.scanner;

/**
 * Receives each scanned text together with the name of its symbology.
 */
public interface ScannerSymResult {
    void onResult(String data, String symbology);
}
