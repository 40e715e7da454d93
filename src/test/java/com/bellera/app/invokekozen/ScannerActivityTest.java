package com.bellera.app.invokekozen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.bellera.app.invokekozen.scanner.IScannerResult;
import com.bellera.app.invokekozen.scanner.ScannerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vendor.kozen.hardware.scan.V1_0.IScan;

import java.time.Duration;

/** Scan: ScannerActivity over the Kozen scan service (a barcode shown reaches the caller; none shown, the timeout). */
@RunWith(RobolectricTestRunner.class)
public class ScannerActivityTest {

    @Test
    public void aScanReadsTheShownBarcodeAndWithoutOneFailsWithScanTimeout() {
        IScan.SHOWN.clear();
        String[] outcome = new String[1];
        ScannerActivity scanner = new ScannerActivity(ApplicationProvider.getApplicationContext(), new IScannerResult() {
            @Override
            public void onSuccess(String data) {
                outcome[0] = "barcode " + data;
            }

            @Override
            public void onFailure(String error) {
                outcome[0] = error;
            }
        }, 3000);
        IScan.SHOWN.add("0123456789012");
        scanner.startScan();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("barcode 0123456789012", outcome[0]);

        outcome[0] = null;
        scanner.startScan();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(outcome[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("Scan Timeout", outcome[0]);
    }

    @Test
    public void aScanAfterATimeoutStillReachesTheCaller() {
        IScan.SHOWN.clear();
        String[] outcome = new String[1];
        ScannerActivity scanner = new ScannerActivity(ApplicationProvider.getApplicationContext(), new IScannerResult() {
            @Override
            public void onSuccess(String data) {
                outcome[0] = "barcode " + data;
            }

            @Override
            public void onFailure(String error) {
                outcome[0] = error;
            }
        }, 3000);
        scanner.startScan();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals("Scan Timeout", outcome[0]);

        IScan.SHOWN.add("0123456789012");
        scanner.startScan();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("barcode 0123456789012", outcome[0]);
    }
}
