/*
 * Exposes a bound scanner service through static methods that share one process-wide connection.
 * An init overload builds a ServiceConnection and binds it. On connect, the IScanner proxy is
 * stored in scanner and serviceBound becomes true. The overload then either posts a delayed
 * connection notice or registers a remote result callback that forwards to a listener held in a
 * static field. Most other methods forward to scanner only when it is non-null, so calls made
 * before the connection arrives do nothing and return a default. deInit unbinds and clears the
 * connection, listeners and bound flag so init can bind again.
 */
package com.obnovia.scanner;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.tools.XCImage;

/**
 * Every field and method is static, so all callers in the process share one binding and one
 * listener of each kind.
 */
public class XcBarcodeScanner {

    private static final String TAG = "XcBarcodeScanner";

    /**
     * Becomes true only in onServiceConnected. It stays false between bindService and the
     * connection, so init also checks serviceConnection to bind only once.
     */
    public static boolean serviceBound = false;

    /**
     * Non-null from the moment an init overload starts binding until deInit; the init overloads
     * test it so that a second bind is not started while the first is pending.
     */
    public static ServiceConnection serviceConnection;

    /**
     * Read at each result rather than captured by the callback, so replacing it redirects later
     * results without registering again.
     */
    public static ScannerSymResult scannerSymResult;

    /**
     * Remote proxy, set in onServiceConnected and cleared in onServiceDisconnected; while it is
     * null, most calls below are skipped.
     */
    public static IScanner scanner;

    /**
     * Plain-text result listener, set by init(Context, ScannerResult) and read by its callback on
     * each result.
     */
    public static ScannerResult scannerResult;

    /**
     * Returns a fixed string; context is not used.
     */
    public static String getSdkVersion(Context context) {
        return "1.1.9";
    }


    /**
     * @param connection 连接状态回调
     */
    public static void init(Context context, CustomScannerConnection connection) {
        // Unlike the other overloads, connection is not stored when already bound or a bind is
        // pending, so a listener passed here then gets no callbacks.
        if (serviceBound || serviceConnection != null) {
            return;
        }
        // This connection only reports connect and disconnect and registers no result callback, so
        // results then need registerSymResultCallback or the deprecated registerInnerCallback.
        serviceConnection = new ServiceConnection() {
            public void onServiceConnected(ComponentName className, IBinder service) {
                scanner = IScanner.Stub.asInterface(service);
                // 延迟通知调用方已连接
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        connection.onConnected();
                    }
                }, 500);
                // Set at once, before the delayed onConnected runs, so for about 500 ms
                // isServiceBound already reports true while the listener has not yet been told.
                serviceBound = true;
            }

            public void onServiceDisconnected(ComponentName className) {
                // Notified at once, unlike onConnected, and before scanner is cleared.
                connection.onDisconnected();
                scanner = null;
                serviceBound = false;
            }
        };
        // setPackage makes the intent explicit, which bindService requires on current Android;
        // BIND_AUTO_CREATE starts the service if it is not already running.
        Intent intent = new Intent();
        intent.setAction("com.obnovia.scannere3.scanservice");
        intent.setPackage("com.obnovia.scannere3");
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Does nothing when no connection exists, so a second call in a row is harmless.
     */
    public static void deInit(Context context) {
        if (serviceConnection != null) {
            try {
                context.unbindService(serviceConnection);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "Service not registered!");
            } finally {
                // Clearing this lets the next init bind again, since every init overload returns
                // early while it is non-null.
                serviceConnection = null;
                scannerSymResult = null;
                scannerResult = null;
                serviceBound = false;
            }
        }
    }

    public static void init(Context context, ScannerResult scannerResult) {
        // Stored before the bound check, so calling init again while bound or binding just swaps
        // the listener the existing callback forwards to. If the binding came from another
        // overload, no result callback exists on the service.
        XcBarcodeScanner.scannerResult = scannerResult;
        if (serviceBound || serviceConnection != null) {
            return;
        }
        // This overload has no disconnect hook for the caller; a lost service shows only as
        // isServiceBound turning false.
        serviceConnection = new ServiceConnection() {
            public void onServiceConnected(ComponentName className, IBinder service) {
                scanner = IScanner.Stub.asInterface(service);
                try {
                    // Registered once per binding; on each result the stub reads the static
                    // listener, so while it is null results are only logged and dropped.
                    scanner.registerCallback(new IScannerCallBack.Stub() {
                        @Override
                        public void onResult(String result) throws RemoteException {
                            Log.d(TAG, "init registerCallback XcBarcodeScanner.scannerResult is null=" + (XcBarcodeScanner.scannerResult == null));
                            if (XcBarcodeScanner.scannerResult != null) {
                                XcBarcodeScanner.scannerResult.onResult(result);
                            }
                        }
                    });
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // Set even when registerCallback failed, so a true bound flag does not guarantee
                // that results will arrive.
                serviceBound = true;
            }

            // The listener field stays set; if the system connects again, onServiceConnected runs
            // again and registers a fresh callback.
            public void onServiceDisconnected(ComponentName className) {
                scanner = null;
                serviceBound = false;
            }
        };
        Intent intent = new Intent();
        intent.setAction("com.obnovia.scannere3.scanservice");
        intent.setPackage("com.obnovia.scannere3");
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }


    /**
     * Same flow as the ScannerResult overload, but it registers a symbology callback that passes
     * both data and symbology through.
     */
    public static void init(Context context, ScannerSymResult scannerSymResult) {
        XcBarcodeScanner.scannerSymResult = scannerSymResult;
        if (serviceBound || serviceConnection != null) {
            return;
        }
        serviceConnection = new ServiceConnection() {
            public void onServiceConnected(ComponentName className, IBinder service) {
                scanner = IScanner.Stub.asInterface(service);
                try {
                    scanner.registerSymbologyResultCallback(new IScannerSymResultCallBack.Stub() {
                        @Override
                        public void onResult(String data, String symbology) throws RemoteException {
                            Log.d(TAG, "init registerSymbologyResultCallback XcBarcodeScanner.scannerSymResult is null=" + (XcBarcodeScanner.scannerSymResult == null));
                            if (XcBarcodeScanner.scannerSymResult != null) {
                                XcBarcodeScanner.scannerSymResult.onResult(data, symbology);
                            }
                        }
                    });
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                serviceBound = true;
            }

            public void onServiceDisconnected(ComponentName className) {
                scanner = null;
                serviceBound = false;
            }
        };
        Intent intent = new Intent();
        intent.setAction("com.obnovia.scannere3.scanservice");
        intent.setPackage("com.obnovia.scannere3");
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Reports the flag only; the service is not contacted.
     */
    public static boolean isServiceBound() {
        return serviceBound;
    }

    /**
     * Returns false both when unbound and when the remote call fails, so a false result cannot
     * tell a disabled type from an unreachable service.
     */
    public static boolean isBarcodeTypeEnabled(String barcodeType) {
        if (scanner != null) {
            try {
                return scanner.isBarcodeTypeEnabled(barcodeType);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * One entry point for both directions: enable true calls enableBarcodeType, false calls
     * disableBarcodeType.
     */
    public static void enableBarcodeType(String scannerSymbology, boolean enable) {
        if (scanner != null) {
            try {
                if (enable) {
                    scanner.enableBarcodeType(scannerSymbology);
                } else {
                    scanner.disableBarcodeType(scannerSymbology);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * mode and enable are forwarded unchecked; no range is enforced on this side.
     */
    public static void setMultiBarcodes(int mode, boolean enable) {
        if (scanner != null) {
            try {
                scanner.setMultiBarcodes(mode, enable);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * action and extra go straight to the service with no null or empty check here.
     */
    public static void setScanResultBroadcast(String action, String extra) {
        if (scanner != null) {
            try {
                scanner.setScanResultBroadcast(action, extra);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Like the other setters here, this does nothing before the connection, and a RemoteException
     * is printed and swallowed, so the caller gets no sign of failure.
     */
    public static void setOutputMethod(String method) {
        if (scanner != null) {
            try {
                scanner.setOutputMethod(method);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static void setTextPrefix(String prefix) {
        if (scanner != null) {
            try {
                scanner.setTextPrefix(prefix);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static void setTextSuffix(String suffix) {
        if (scanner != null) {
            try {
                scanner.setTextSuffix(suffix);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwards to the service's setTextSuffix2.
     */
    public static void setTextSuffix1(String text) {
        if (scanner != null) {
            try {
                scanner.setTextSuffix2(text);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static void setTextPrefix2(String text) {
        if (scanner != null) {
            try {
                scanner.setTextPrefix2(text);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static void setSuccessNotification(String method) {
        if (scanner != null) {
            try {
                scanner.setSuccessNotification(method);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static void enableSuccessIndicator(boolean enable) {
        if (scanner != null) {
            try {
                scanner.enableSuccessIndicator(enable);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * mode is passed unchecked, unlike setTimeout and setScanRegionSize, which bound their input.
     */
    public static void setFlashLightsMode(int mode) {
        if (scanner != null) {
            try {
                scanner.setFlashLightsMode(mode);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static void setAimerLightsMode(int mode) {
        if (scanner != null) {
            try {
                scanner.setAimerLightsMode(mode);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * length is passed unchecked; zero or negative values reach the service as given.
     */
    public static void setDataMatrixMaxOutputLength(int length) {
        if (scanner != null) {
            try {
                scanner.setDataMatrixMaxOutputLength(length);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static void setDataMatrixWithSeparators(boolean enable) {
        if (scanner != null) {
            try {
                scanner.setDataMatrixWithSeparators(enable);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static void setLoopScanInterval(int interval) {
        if (scanner != null) {
            try {
                scanner.setLoopScanInterval(interval);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static void setTextCase(String mode) {
        if (scanner != null) {
            try {
                scanner.setTextCase(mode);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clamps to 1..9 before sending: 0 or -3 become 1, 12 becomes 9, and 5 is sent as 5.
     */
    public static void setTimeout(int timeout) {
        if (scanner != null) {
            if (timeout <= 0) {
                timeout = 1;
            } else if (timeout > 9) {
                timeout = 9;
            }
            try {
                scanner.setTimeout(timeout);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static void setScanRegionSize(int regionSize) {
        // Sizes 0 through 8 pass unchanged; any other value falls back to 0, so 9 or -1 is sent as
        // 0.
        switch (regionSize) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                break;
            default:
                regionSize = 0;
                break;
        }
        // The range check above runs even when not connected, but the value is then dropped here.
        if (scanner != null) {
            try {
                scanner.setScanRegionSize(regionSize);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static void loadSettings() {
        if (scanner != null) {
            try {
                scanner.loadSettings();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static void saveSettings() {
        if (scanner != null) {
            try {
                scanner.saveSettings();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static void resetSettings() {
        if (scanner != null) {
            try {
                scanner.resetSettings();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each scan control here and below is a separate remote call; this class keeps no record of
     * whether a scan is running.
     */
    public static void startScan() {
        if (scanner != null) {
            try {
                scanner.startScan();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }


    public static void stopScan() {
        if (scanner != null) {
            try {
                scanner.stopScan();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static void startLoopScan() {
        if (scanner != null) {
            try {
                scanner.startLoopScan();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static void stopLoopScan() {
        if (scanner != null) {
            try {
                scanner.stopLoopScan();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false when unbound or when the call fails, the same answer as for a stopped loop.
     */
    public static boolean isLoopScanRunning() {
        if (scanner != null) {
            try {
                return scanner.isLoopScanRunning();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * The suspended state lives in the service; isScanServiceSuspending queries it.
     */
    public static void suspendScanService() {
        if (scanner != null) {
            try {
                scanner.suspendScanService();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static void resumeScanService() {
        if (scanner != null) {
            try {
                scanner.resumeScanService();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false when unbound or on a failed call, the same as when not suspended.
     */
    public static boolean isScanServiceSuspending() {
        if (scanner != null) {
            try {
                return scanner.isScanServiceSuspending();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Wraps scannerResult2 directly instead of storing it in scannerResult, so it cannot be
     * swapped later and deInit does not clear it; it needs both a connection and a live scanner.
     */
    @Deprecated
    public static void registerInnerCallback(ScannerResult scannerResult2) {
        if (serviceConnection != null && scanner != null) {
            try {
                scanner.registerInnerCallback(new IScannerCallBack.Stub() {
                    @Override
                    public void onResult(String result) throws RemoteException {
                        scannerResult2.onResult(result);
                    }
                });
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the listener only when connected and ignores the call otherwise, unlike init(Context,
     * ScannerSymResult), which stores it before binding.
     */
    public static void registerSymResultCallback(ScannerSymResult scannerSymResult) {
        if (serviceConnection != null && scanner != null) {
            XcBarcodeScanner.scannerSymResult = scannerSymResult;
            try {
                // Each call registers a new stub; every one of them forwards to the same static
                // listener.
                scanner.registerSymbologyResultCallback(new IScannerSymResultCallBack.Stub() {
                    @Override
                    public void onResult(String data, String symbology) throws RemoteException {
                        // Read once into a local so that deInit nulling the field between the
                        // check and the call cannot cause a null dereference on the binder thread.
                        ScannerSymResult current = XcBarcodeScanner.scannerSymResult;
                        if (current != null) {
                            current.onResult(data, symbology);
                        }
                    }
                });
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @return 返回服务版本，服务不可用时返回空字符串
     */
    public static String getServiceVersion() {
        if (scanner != null) {
            try {
                return scanner.getServiceVersion();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return "";
    }


    /**
     * 设置监听扫码灵敏度。
     *
     * @param sensitivity 灵敏度
     */
    public static void setMonitoringSensitivity(double sensitivity) {
        // Unlike the earlier setters, this method and those after it up to forceNetWorkActivate,
        // except getLastDecodeImage, rethrow a RemoteException as an unchecked RuntimeException,
        // so a failed call propagates to the caller.
        if (scanner != null) {
            try {
                scanner.setMonitoringSensitivity(sensitivity);
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * 设置 PoGo 扫描键 开启关闭。
     *
     * @param enable  true 开启/ false 关闭
     */
    public static void setPoGoScanKeyEnable(boolean enable) {
        if (scanner != null) {
            try {
                scanner.setPoGoScanKeyEnable(enable);
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }
        }
    }


    /**
     * 设置 前置键 开启关闭。
     *
     * @param enable  true 开启/ false 关闭
     */
    public static void setFrontScanKeyEnable(boolean enable) {
        if (scanner != null) {
            try {
                scanner.setFrontScanKeyEnable(enable);
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * 设置 左键 开启关闭。
     *
     * @param enable  true 开启/ false 关闭
     */
    public static void setLeftScanKeyEnable(boolean enable) {
        if (scanner != null) {
            try {
                scanner.setLeftScanKeyEnable(enable);
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }
        }
    }



    /**
     * 设置 右键 开启关闭。
     *
     * @param enable  true 开启/ false 关闭
     */
    public static void setRightScanKeyEnable(boolean enable) {
        if (scanner != null) {
            try {
                scanner.setRightScanKeyEnable(enable);
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }
        }
    }



    /**
     * 开启扫码API。
     *
     * @param mode  扫码模式
     */
    public static void startDecodeByMode(String mode) {
        // mode is passed unchecked; ScanModeType holds the three mode strings defined in this
        // package.
        if (scanner != null) {
            try {
                scanner.startDecodeByMode(mode);
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * 停止扫码API。
     *
     * @param mode  扫码模式
     */
    public static void stopDecodeByMode(String mode) {
        if (scanner != null) {
            try {
                scanner.stopDecodeByMode(mode);
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * 开启监听扫码。
     */
    public static void startMonitoringScan() {
        if (scanner != null) {
            try {
                scanner.startMonitoringScan();
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }
        }
    }


    /**
     * 停止监听扫码。
     */
    public static void stopMonitoringScan() {
        if (scanner != null) {
            try {
                scanner.stopMonitoringScan();
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }
        }
    }
    /**
     * 获取自动扫码模式是否正在运行。
     *
     * @return true 运行中/ false 未运行
     */
    public static boolean isAutoScanningModeRunning() {
        // Starts false so an unbound scanner reports not running; a failed call throws instead of
        // returning false.
        boolean autoScanningModeRunning = false;
       if (scanner != null){
           try {
               autoScanningModeRunning = scanner.isAutoScanningModeRunning();
           } catch (RemoteException e) {
               throw new RuntimeException(e);
           }
       }
       return autoScanningModeRunning;
    }



    /**
     * 获取最后一条数据的图像返回值。
     *
     * @return 图像，服务不可用时返回 null
     */
    public static XCImage getLastDecodeImage() {
        // A failed remote call also yields null, so callers must null-check in both cases.
        XCImage xcImage = null;
        if (scanner == null) {
            return null;
        }
        try {
            xcImage = scanner.getLastDecodeImage();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return xcImage;
    }

    /**
     * 强制网络激活。
     */
    public static void forceNetWorkActivate() {
        // Throws on failure, unlike activateLicense below, which only prints the error.
        if (scanner != null) {
            try {
                 scanner.forceNetWorkActivate();
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }
        }
    }


    /**
     * 查询激活状态。
     *
     * @return 激活状态，服务不可用时返回 0
     */
    public static int getLicenseState() {
        // A failed remote call also yields 0, so 0 cannot be told apart from an unreachable
        // service.
        if (scanner != null) {
            try {
                return scanner.getLicenseState();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }


    /**
     * 激活许可证。
     */
    public static void activateLicense() {
        // Failure is printed and swallowed, so the caller gets no sign of it.
        if (scanner != null) {
            try {
                scanner.activateLicense();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

}
