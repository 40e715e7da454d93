/*
 * Bridges a barcode scanner to the caller's IScannerResult. When Build.MODEL equals "P18",
 * ignoring case, the three-argument constructor starts the XcBarcodeScanner library with the
 * scannerResult listener. Otherwise, and always in the two-argument constructor, it fetches the
 * IScan service, sets its timeout and registers scannerCallBack. startScan then begins a decode on
 * the same backend: each result arrives as onSuccess, and setup, start and timeout problems arrive
 * as onFailure with a short message.
 */
package com.bellera.app.invokekozen.scanner;

import android.content.Context;
import android.os.Build;
import android.os.RemoteException;
import android.util.Log;

import com.obnovia.scanner.XcBarcodeScanner;

import vendor.kozen.hardware.scan.V1_0.IScan;

public class ScannerActivity {
    private String TAG = "ScannerActivity";

    private IScannerResult scannerInterface;
    private String scanTimeout = "Scan Timeout";
    IScan IScanService = null;
    int scanTimer = 10000;
    private android.content.Context mContext;

    /**
     * Setup errors are reported through scannerInterface.onFailure instead of being thrown, so the
     * caller's onFailure can run before this constructor returns, and the object is still built.
     */
    public ScannerActivity(android.content.Context ctx, final IScannerResult scannerInterface, int timeout) {
        this.scannerInterface = scannerInterface;
        this.scanTimer = timeout;
        this.mContext = ctx;

        try {
            if (Build.MODEL.equalsIgnoreCase("P18")) {
                XcBarcodeScanner.setTimeout(timeout);
                XcBarcodeScanner.init(ctx, scannerResult);
            } else {
                IScanService = IScan.getService();
                IScanService.setTimeout(timeout);
                IScanService.setCallback(scannerCallBack);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            scannerInterface.onFailure("Unable to initiate scan service");
        } catch (Exception e) {
            e.printStackTrace();
            scannerInterface.onFailure("Unable to initiate scan service");
        }
    }

    /**
     * Sets up only the IScan service, whatever the device model, and stores no context.
     */
    public ScannerActivity(final IScannerResult scannerInterface, int timeout) {
        this.scannerInterface = scannerInterface;
        this.scanTimer = timeout;

        try {
            IScanService = IScan.getService();
            IScanService.setTimeout(timeout);
            IScanService.setCallback(scannerCallBack);
        } catch (RemoteException e) {
            e.printStackTrace();
            scannerInterface.onFailure("Unable to initiate scan service");
        } catch (Exception e) {
            e.printStackTrace();
            scannerInterface.onFailure("Unable to initiate scan service");
        }
    }

    /**
     * Field initializers run before the constructor body, so this listener and scannerCallBack are
     * already non-null when a constructor registers them.
     */
    private ScannerData scannerResult = new ScannerData() {
        @Override
        public void onResult(String txt) {
            Log.d(TAG, "onScanResult result is " + txt);
            ScannerActivity.this.scannerInterface.onSuccess(txt);
        }
    };

    private ScannerCallBack scannerCallBack = new ScannerCallBack() {
        @Override
        public void onScanResult(String id, String data) {
            Log.d(TAG, "onScanResult barcode is " + id);
            Log.d(TAG, "onScanResult result is " + data);
            // Only the decoded data is forwarded; the id is just logged.
            scannerInterface.onSuccess(data);
        }

        @Override
        public void onTimeOut() {
            // Any exception from detaching is swallowed here, so the timeout notification never
            // throws back into the service.
            try {
                sendScanFailure(scanTimeout);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The callback is detached before the failure is reported, so this instance gets nothing more
     * from the service until the next startScan.
     */
    private void sendScanFailure(String error) throws RemoteException {
        IScanService.setCallback(null);
        scannerInterface.onFailure(error);
    }

    public void startScan() {
        try {
            if (Build.MODEL.equalsIgnoreCase("P18")) {
                try {
                    XcBarcodeScanner.startScan();
                } catch (Exception e) {
                    Log.e(TAG, "scan exception, Exception = " + e);
                    scannerInterface.onFailure("Exception while scanning");
                }
            } else {
                // IScanService stays null when getService failed during construction, so this
                // reports a failure instead of throwing.
                if (IScanService != null) {
                    try {
                        // Re-registering is needed because sendScanFailure cleared the callback
                        // after a timeout; without it a later scan would deliver no result.
                        IScanService.setCallback(scannerCallBack);
                        IScanService.startDecode();
                    } catch (RemoteException e) {
                        Log.e(TAG, "doDecode, Exception = " + e);
                        scannerInterface.onFailure("Exception while start scanning");
                    }
                } else {
                    scannerInterface.onFailure("Null Scan service");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            scannerInterface.onFailure("Exception while start scanning");
        }
    }

    /**
     * On the service path a RemoteException is only printed and a null service is skipped, so the
     * caller hears nothing when a stop fails.
     */
    public void stopScan() {

        try {
            if (Build.MODEL.equalsIgnoreCase("P18")) {
                try {
                    XcBarcodeScanner.stopScan();
                } catch (Exception e) {
                    Log.e(TAG, "scan exception, Exception = " + e);
                    scannerInterface.onFailure("Exception while start scanning");
                }
            } else {
                if (IScanService != null) {
                    IScanService.stopDecode();
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
