package orion.acquila.libra.support;

import com.pelriren.softpos.utils.InternalErrorCodes;

public interface ResultListener {
    void onResult(Object result, ResultKind kind);

    void onError(InternalErrorCodes errorCode, String message);

    void onFailure(int code, int errorType, String message);
}
