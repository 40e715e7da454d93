package orion.acquila.libra.support;

import com.pelriren.softpos.utils.InternalErrorCodes;

/* Callback of the SoftPOS service. */
public interface PcdResultListener {
    void onError(int a0, int a1, String a2);

    void onErrorCode(InternalErrorCodes errorCode, String message);

    void onResult(String a0, String a1);
}
