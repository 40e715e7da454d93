package orion.acquila.libra.support;

import com.pelriren.softpos.utils.InternalErrorCodes;

/* Callback of the SoftPOS service. */
public interface RegistrationListener {
    void onErrorCode(InternalErrorCodes a0, String a1);

    void onProgress(int a0, int a1, String a2);

    void onResult(String a0, String a1);
}
