package orion.acquila.libra.support;

import com.pelriren.softpos.utils.InternalErrorCodes;

public interface ResultListener2 {
    void onResult(Object result);
    void onError(InternalErrorCodes error, String message);
    void onStatus(int stage, int progress, String message);
}
