/*
 * Callback contract with three required methods: onResult, onError(InternalErrorCodes, String) and
 * onStatus. The defaults forward onComplete to onResult, onInternalError to the coded onError, and
 * onServiceError and onSdkError to onError(int, int, String), which, like onErrorHappened, does
 * nothing unless overridden.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.utils.InternalErrorCodes;

public interface ErrorCallback {
    void onResult(Object result, ErrorContext context);
    void onError(InternalErrorCodes error, String message);
    void onStatus(int status, int percent, String message);

    default void onError(int a0, int a1, String a2) {
    }

    default void onComplete(Object result, ErrorContext context) {
        onResult(result, context);
    }

    default void onServiceError(int a0, int a1, String a2) {
        onError(a0, a1, a2);
    }

    default void onSdkError(int a0, int a1, String a2) {
        onError(a0, a1, a2);
    }

    default void onErrorHappened(InternalErrorCodes errorCode, String message) {
    }

    default void onInternalError(InternalErrorCodes errorCode, String message) {
        onError(errorCode, message);
    }


}
