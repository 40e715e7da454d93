package orion.acquila.libra.support;

import com.pelriren.softpos.interfaces.InitializeListener;
import com.pelriren.softpos.utils.InternalErrorCodes;

/* State that the SoftPOS support code reads and writes. */
public class InitResultReporter implements TransactionListener2 {
    public InitResultReporter(SoftPosInitializer2 a0, InitializeListener a1) {
    }

    public InitResultReporter() {
    }

    public static RuntimeException createTraceException() {
        return new RuntimeException();
    }

    public void notifyResult(Object a0, InitOperation a1) {
    }

    public void reportError(InternalErrorCodes errorCode, String message) {
    }

    public void reportStatus(int a0, int a1, String a2) {
    }
}
