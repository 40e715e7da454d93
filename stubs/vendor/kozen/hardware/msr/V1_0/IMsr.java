// Stand-in for the Kozen device's magnetic stripe reader service, which only the device image
// has. No reader is attached here: a started read ends in onTimeOut after the timeout.
package vendor.kozen.hardware.msr.V1_0;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

public interface IMsr {

    static IMsr getService() throws RemoteException {
        return new IMsr() {
            private final Handler handler = new Handler(Looper.getMainLooper());
            private IMsrCallback callback;
            private int timeout;

            @Override
            public void setTimeout(int timeout) {
                this.timeout = timeout;
            }

            @Override
            public void setCallback(IMsrCallback callback) {
                this.callback = callback;
            }

            @Override
            public void startRead() {
                handler.postDelayed(() -> {
                    if (callback != null) {
                        callback.onTimeOut();
                    }
                }, timeout);
            }

            @Override
            public void stopRead() {
                handler.removeCallbacksAndMessages(null);
            }
        };
    }

    void setTimeout(int timeout) throws RemoteException;

    void setCallback(IMsrCallback callback) throws RemoteException;

    void startRead() throws RemoteException;

    void stopRead() throws RemoteException;
}
