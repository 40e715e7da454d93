package orion.acquila.libra.support;

import com.pelriren.softpos.utils.InternalErrorCodes;

public interface ResultListener {
    void onResult(Object result, ResultKind kind);

    void onError(InternalErrorCodes errorCode, String message);

    void onFailure(int code, int errorType, String message);

    default void notifyError(InternalErrorCodes errorCode, String message) {
        onError(errorCode, message);
    }

    default void onErrorCode(InternalErrorCodes errorCode, String message) {
        onError(errorCode, message);
    }

    default void onErrorCode(int a0, int a1, String a2) {
        onFailure(a0, a1, a2);
    }

    default void completeWithKind(Object result, ResultKind kind) {
        onResult(result, kind);
    }

    default Object notifyResult(Object a0, int a1) {
        return null;
    }

    default void notifyServerError(int a0, int a1, String a2) {
        onFailure(a0, a1, a2);
    }

    default void onFinished(Object a0, int a1) {
    }

    default void onInternalError(InternalErrorCodes errorCode, String message) {
        onError(errorCode, message);
    }

    default void onServiceError(int a0, int a1, String a2) {
        onFailure(a0, a1, a2);
    }


}
