package orion.acquila.libra.support;

import com.pelriren.softpos.utils.InternalErrorCodes;

/* State that the SoftPOS support code reads and writes. */
public class ResultListener3 {
    public void onErrorCode(InternalErrorCodes a0, String a1) {
    }

    public void onProgress(int a0, int a1, String a2) {
    }

    public void onResult(String a0, String a1) {
    }
}
