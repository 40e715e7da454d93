package com.obnovia.scanner;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.tools.XCImage;

/**
 * Stand-in for the AIDL interface of the device's barcode-scanner service (not rebuilt). Stub is
 * the local side: asInterface returns a Stub made in this process, so a run may bind its own.
 */
public interface IScanner extends IInterface {
    void registerCallback(IScannerCallBack callback) throws RemoteException;

    void registerInnerCallback(IScannerCallBack callback) throws RemoteException;

    void registerSymbologyResultCallback(IScannerSymResultCallBack callback) throws RemoteException;

    boolean isBarcodeTypeEnabled(String barcodeType) throws RemoteException;

    void enableBarcodeType(String symbology) throws RemoteException;

    void disableBarcodeType(String symbology) throws RemoteException;

    void setMultiBarcodes(int mode, boolean enable) throws RemoteException;

    void setScanResultBroadcast(String action, String extra) throws RemoteException;

    void setOutputMethod(String method) throws RemoteException;

    void setTextPrefix(String prefix) throws RemoteException;

    void setTextSuffix(String suffix) throws RemoteException;

    void setTextPrefix2(String prefix) throws RemoteException;

    void setTextSuffix2(String suffix) throws RemoteException;

    void setSuccessNotification(String method) throws RemoteException;

    void enableSuccessIndicator(boolean enable) throws RemoteException;

    void setFlashLightsMode(int mode) throws RemoteException;

    void setAimerLightsMode(int mode) throws RemoteException;

    void setDataMatrixMaxOutputLength(int length) throws RemoteException;

    void setDataMatrixWithSeparators(boolean enable) throws RemoteException;

    void setLoopScanInterval(int interval) throws RemoteException;

    void setTextCase(String mode) throws RemoteException;

    void setTimeout(int timeout) throws RemoteException;

    void setScanRegionSize(int regionSize) throws RemoteException;

    void loadSettings() throws RemoteException;

    void saveSettings() throws RemoteException;

    void resetSettings() throws RemoteException;

    void startScan() throws RemoteException;

    void stopScan() throws RemoteException;

    void startLoopScan() throws RemoteException;

    void stopLoopScan() throws RemoteException;

    boolean isLoopScanRunning() throws RemoteException;

    void suspendScanService() throws RemoteException;

    void resumeScanService() throws RemoteException;

    boolean isScanServiceSuspending() throws RemoteException;

    String getServiceVersion() throws RemoteException;

    void setMonitoringSensitivity(double sensitivity) throws RemoteException;

    void setPoGoScanKeyEnable(boolean enable) throws RemoteException;

    void setFrontScanKeyEnable(boolean enable) throws RemoteException;

    void setLeftScanKeyEnable(boolean enable) throws RemoteException;

    void setRightScanKeyEnable(boolean enable) throws RemoteException;

    void startDecodeByMode(String mode) throws RemoteException;

    void stopDecodeByMode(String mode) throws RemoteException;

    void startMonitoringScan() throws RemoteException;

    void stopMonitoringScan() throws RemoteException;

    boolean isAutoScanningModeRunning() throws RemoteException;

    XCImage getLastDecodeImage() throws RemoteException;

    void forceNetWorkActivate() throws RemoteException;

    int getLicenseState() throws RemoteException;

    void activateLicense() throws RemoteException;

    abstract class Stub extends Binder implements IScanner {
        private static final String DESCRIPTOR = "com.obnovia.scanner.IScanner";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IScanner asInterface(IBinder obj) {
            IInterface local = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IScanner ? (IScanner) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
