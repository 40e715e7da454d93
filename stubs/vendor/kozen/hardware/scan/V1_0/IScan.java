// Stand-in for the Kozen device's barcode scan service (vendor.kozen.hardware.scan@1.0), which only
// the device image has. No scanner is attached here: a started decode reads the first barcode a run has
// shown it (SHOWN), or else ends in onTimeOut.
package vendor.kozen.hardware.scan.V1_0;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

public interface IScan {

    /** Barcodes a run holds in front of the scanner, in order. */
    java.util.Queue<String> SHOWN = new java.util.concurrent.ConcurrentLinkedQueue<>();

    static IScan getService() throws RemoteException {
        return new IScan() {
            private final Handler handler = new Handler(Looper.getMainLooper());
            private IScanCallback callback;
            private int timeout;

            @Override
            public void setTimeout(int timeout) {
                this.timeout = timeout;
            }

            @Override
            public void setCallback(IScanCallback callback) {
                this.callback = callback;
            }

            @Override
            public void startDecode() {
                String shown = SHOWN.poll();
                if (shown != null) {
                    handler.post(() -> {
                        if (callback != null) {
                            callback.onScanResult("0", shown);
                        }
                    });
                    return;
                }
                handler.postDelayed(() -> {
                    if (callback != null) {
                        callback.onTimeOut();
                    }
                }, timeout);
            }

            @Override
            public void stopDecode() {
                handler.removeCallbacksAndMessages(null);
            }
        };
    }

    void setTimeout(int timeout) throws RemoteException;

    void setCallback(IScanCallback callback) throws RemoteException;

    void startDecode() throws RemoteException;

    void stopDecode() throws RemoteException;
}
