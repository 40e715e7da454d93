/*
 * Declares the callbacks a caller must implement, onFinished and onStatusChanged with its status
 * text, success and done flags; the error and progress hooks are defaults that do nothing.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.utils.InternalErrorCodes;

public interface ResultCallback {

    void onFinished();

    void onStatusChanged(final String status, final boolean success, final boolean done);

    default void onError(InternalErrorCodes errorCode, String message) {
    }

    default void onErrorCode(InternalErrorCodes errorCode, String message) {
    }

    default void onFailure(InternalErrorCodes errorCode, String message) {
    }

    default void onProgress(int a0, int a1, String a2) {
    }


}
