/*
 * Empty ScannerResult; ScannerActivity subclasses it anonymously to override onResult.
 */
package com.bellera.app.invokekozen.scanner;

import com.obnovia.scanner.ScannerResult;

public class ScannerData implements ScannerResult {

    @Override
    public void onResult(String s) {

    }
}
