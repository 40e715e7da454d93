package orion.acquila.libra.support;

import com.pelriren.softpos.utils.InternalErrorCodes;

public interface ErrorCallback {
    void onResult(Object result, ErrorContext context);
    void onError(InternalErrorCodes error, String message);
    void onStatus(int status, int percent, String message);
}
