package orion.acquila.libra.support;

import com.pelriren.softpos.utils.InternalErrorCodes;

/* State that the SoftPOS support code reads and writes. */
public class TransactionHistoryTask {
    public TransactionHistoryTask callback;
    public int tracker;

    public void onInternalError(InternalErrorCodes a0, String a1) {
    }

    public void onServiceError(int a0, int a1, String a2) {
    }
}
