// Stand-in for the Kozen device's magnetic stripe reader service, which only the device image
// has. No reader is attached here: a started read takes the first card a run has swiped (SWIPED), or
// else ends in onTimeOut after the timeout.
package vendor.kozen.hardware.msr.V1_0;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

public interface IMsr {

    /** Track data of the cards a run swipes, in order. */
    java.util.Queue<String> SWIPED = new java.util.concurrent.ConcurrentLinkedQueue<>();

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
                String swiped = SWIPED.poll();
                if (swiped != null) {
                    handler.post(() -> {
                        if (callback != null) {
                            callback.onSwipe(swiped);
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
