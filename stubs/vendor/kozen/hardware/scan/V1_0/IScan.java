// Stand-in for the Kozen device's barcode scan service (vendor.kozen.hardware.scan@1.0), which only
// the device image has. No scanner is attached here: a started decode ends in onTimeOut.
package vendor.kozen.hardware.scan.V1_0;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

public interface IScan {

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
