package orion.acquila.libra.support;

import com.pelriren.softpos.utils.InternalErrorCodes;

/* Takes an integrity token (or the failure to get one) from IntegrityChecker. */
public interface ResultListener3 {
    void onErrorCode(InternalErrorCodes errorCode, String message);

    void onProgress(int a0, int a1, String a2);

    void onResult(String a0, String a1);
}
