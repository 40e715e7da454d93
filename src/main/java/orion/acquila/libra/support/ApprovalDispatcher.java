package orion.acquila.libra.support;

import com.pelriren.softpos.utils.InternalErrorCodes;

/* State that the SoftPOS support code reads and writes. */
public class ApprovalDispatcher {
    public ApprovalDispatcher owner;

    public void deliverResult(Object a0, int a1) {
    }

    public void reportError(InternalErrorCodes a0, String a1) {
    }
}
