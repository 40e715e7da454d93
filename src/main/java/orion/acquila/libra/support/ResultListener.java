/*
 * Declares three callbacks, onResult, onError and onFailure, and adds default methods that are
 * other names for them. The error variants forward to onError, the code-and-type variants to
 * onFailure, and completeWithKind to onResult, so an implementer has to write only the three.
 * Unless overridden, notifyResult returns null and onFinished does nothing.
 */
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

    default void onErrorCode(int code, int errorType, String message) {
        onFailure(code, errorType, message);
    }

    default void completeWithKind(Object result, ResultKind kind) {
        onResult(result, kind);
    }

    default Object notifyResult(Object a0, int a1) {
        return null;
    }

    default void notifyServerError(int code, int errorType, String message) {
        onFailure(code, errorType, message);
    }

    default void onFinished(Object a0, int a1) {
    }

    default void onInternalError(InternalErrorCodes errorCode, String message) {
        onError(errorCode, message);
    }

    default void onServiceError(int code, int errorType, String message) {
        onFailure(code, errorType, message);
    }


}
