package orion.acquila.libra.support;

import com.pelriren.softpos.utils.InternalErrorCodes;

/* State that the SoftPOS support code reads and writes. */
public class DeferredErrorTask {
    public DeferredErrorTask(CallbackBridge2 a0, InternalErrorCodes a1, String a2) {
    }

    public DeferredErrorTask() {
    }
}
