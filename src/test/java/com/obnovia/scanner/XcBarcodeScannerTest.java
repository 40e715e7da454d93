package com.obnovia.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.tools.XCImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/** The device's scanner service, bound as XcBarcodeScanner.init binds it and answered by a local binder. */
@RunWith(RobolectricTestRunner.class)
public class XcBarcodeScannerTest {

    static class Service extends IScanner.Stub {
        final List<String> calls = new ArrayList<>();
        IScannerCallBack callback;

        @Override public void registerCallback(IScannerCallBack callback) { this.callback = callback; }
        @Override public void registerInnerCallback(IScannerCallBack callback) { calls.add("registerInnerCallback"); }
        @Override public void registerSymbologyResultCallback(IScannerSymResultCallBack callback) { calls.add("registerSymbologyResultCallback"); }
        @Override public boolean isBarcodeTypeEnabled(String barcodeType) { calls.add("isBarcodeTypeEnabled" + " " + barcodeType); return false; }
        @Override public void enableBarcodeType(String symbology) { calls.add("enableBarcodeType" + " " + symbology); }
        @Override public void disableBarcodeType(String symbology) { calls.add("disableBarcodeType" + " " + symbology); }
        @Override public void setMultiBarcodes(int mode, boolean enable) { calls.add("setMultiBarcodes" + " " + mode + " " + enable); }
        @Override public void setScanResultBroadcast(String action, String extra) { calls.add("setScanResultBroadcast" + " " + action + " " + extra); }
        @Override public void setOutputMethod(String method) { calls.add("setOutputMethod" + " " + method); }
        @Override public void setTextPrefix(String prefix) { calls.add("setTextPrefix" + " " + prefix); }
        @Override public void setTextSuffix(String suffix) { calls.add("setTextSuffix" + " " + suffix); }
        @Override public void setTextPrefix2(String prefix) { calls.add("setTextPrefix2" + " " + prefix); }
        @Override public void setTextSuffix2(String suffix) { calls.add("setTextSuffix2" + " " + suffix); }
        @Override public void setSuccessNotification(String method) { calls.add("setSuccessNotification" + " " + method); }
        @Override public void enableSuccessIndicator(boolean enable) { calls.add("enableSuccessIndicator" + " " + enable); }
        @Override public void setFlashLightsMode(int mode) { calls.add("setFlashLightsMode" + " " + mode); }
        @Override public void setAimerLightsMode(int mode) { calls.add("setAimerLightsMode" + " " + mode); }
        @Override public void setDataMatrixMaxOutputLength(int length) { calls.add("setDataMatrixMaxOutputLength" + " " + length); }
        @Override public void setDataMatrixWithSeparators(boolean enable) { calls.add("setDataMatrixWithSeparators" + " " + enable); }
        @Override public void setLoopScanInterval(int interval) { calls.add("setLoopScanInterval" + " " + interval); }
        @Override public void setTextCase(String mode) { calls.add("setTextCase" + " " + mode); }
        @Override public void setTimeout(int timeout) { calls.add("setTimeout" + " " + timeout); }
        @Override public void setScanRegionSize(int regionSize) { calls.add("setScanRegionSize" + " " + regionSize); }
        @Override public void loadSettings() { calls.add("loadSettings"); }
        @Override public void saveSettings() { calls.add("saveSettings"); }
        @Override public void resetSettings() { calls.add("resetSettings"); }
        @Override public void startScan() { calls.add("startScan"); }
        @Override public void stopScan() { calls.add("stopScan"); }
        @Override public void startLoopScan() { calls.add("startLoopScan"); }
        @Override public void stopLoopScan() { calls.add("stopLoopScan"); }
        @Override public boolean isLoopScanRunning() { calls.add("isLoopScanRunning"); return false; }
        @Override public void suspendScanService() { calls.add("suspendScanService"); }
        @Override public void resumeScanService() { calls.add("resumeScanService"); }
        @Override public boolean isScanServiceSuspending() { calls.add("isScanServiceSuspending"); return false; }
        @Override public String getServiceVersion() { calls.add("getServiceVersion"); return "1.0"; }
        @Override public void setMonitoringSensitivity(double sensitivity) { calls.add("setMonitoringSensitivity" + " " + sensitivity); }
        @Override public void setPoGoScanKeyEnable(boolean enable) { calls.add("setPoGoScanKeyEnable" + " " + enable); }
        @Override public void setFrontScanKeyEnable(boolean enable) { calls.add("setFrontScanKeyEnable" + " " + enable); }
        @Override public void setLeftScanKeyEnable(boolean enable) { calls.add("setLeftScanKeyEnable" + " " + enable); }
        @Override public void setRightScanKeyEnable(boolean enable) { calls.add("setRightScanKeyEnable" + " " + enable); }
        @Override public void startDecodeByMode(String mode) { calls.add("startDecodeByMode" + " " + mode); }
        @Override public void stopDecodeByMode(String mode) { calls.add("stopDecodeByMode" + " " + mode); }
        @Override public void startMonitoringScan() { calls.add("startMonitoringScan"); }
        @Override public void stopMonitoringScan() { calls.add("stopMonitoringScan"); }
        @Override public boolean isAutoScanningModeRunning() { calls.add("isAutoScanningModeRunning"); return false; }
        @Override public XCImage getLastDecodeImage() { calls.add("getLastDecodeImage"); return null; }
        @Override public void forceNetWorkActivate() { calls.add("forceNetWorkActivate"); }
        @Override public int getLicenseState() { calls.add("getLicenseState"); return 0; }
        @Override public void activateLicense() { calls.add("activateLicense"); }
    }

    @Test
    public void scanSettingsReachServiceAndResultsReachListener() throws Exception {
        Service service = new Service();
        Intent intent = new Intent("com.obnovia.scannere3.scanservice").setPackage("com.obnovia.scannere3");
        Shadows.shadowOf(ApplicationProvider.<android.app.Application>getApplicationContext())
                .setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName("com.obnovia.scannere3", "ScanService"), service);
        List<String> results = new ArrayList<>();
        XcBarcodeScanner.init(ApplicationProvider.getApplicationContext(), (ScannerResult) results::add);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(XcBarcodeScanner.serviceBound);

        XcBarcodeScanner.enableBarcodeType("QRCODE", false);
        XcBarcodeScanner.setOutputMethod("BROADCAST");
        XcBarcodeScanner.startScan();
        assertEquals(List.of("disableBarcodeType QRCODE", "setOutputMethod BROADCAST", "startScan"), service.calls);

        service.callback.onResult("0123456789");
        assertEquals(List.of("0123456789"), results);
    }
}
