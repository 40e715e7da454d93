/*
 * Listener interface in which every method has an empty default body, so an implementation
 * overrides only the events it needs and every other call does nothing. Overloads share names but
 * differ in parameters. The forms taking InternalErrorCodes and a message carry a typed error
 * code, while the three-argument int, int, String forms carry two integers and a message.
 */
package orion.acquila.libra.support;

import retrofit2.Response;

import com.pelriren.softpos.utils.InternalErrorCodes;

public interface ResultListener2 {
    /**
     * onResult, onComplete, onResponse and onSuccess each take one Object. A caller must therefore
     * use the one that the implementation actually overrides, or the value is dropped.
     */
    default void onResult(Object result) {
    }

    default void onError(InternalErrorCodes error, String message) {
    }

    default void onStatus(int stage, int progress, String message) {
    }

    default void onProgress(int a0, int a1, String a2) {
    }

    default void onInternalError(int a0, int a1, String a2) {
    }

    default void onErrorResponse(int a0, int a1, String a2) {
    }

    default void onComplete(Object a0) {
    }

    default void onError(int a0, int a1, String a2) {
    }

    default void onErrorCode(InternalErrorCodes errorCode, String message) {
    }

    default void onErrorCode(int a0, int a1, String a2) {
    }

    default void onFailure(InternalErrorCodes errorCode, String message) {
    }

    default void onFailure(int a0, int a1, String a2) {
    }

    default void onInternalError(InternalErrorCodes errorCode, String message) {
    }

    default void onOperationError(InternalErrorCodes errorCode, String message) {
    }

    default void onPinDataReady(EncryptedPinData a0) {
    }

    default void onResponse(Object a0) {
    }

    default void onResponseError(int a0, int a1, String a2) {
    }

    default void onSdkError(int a0, int a1, String a2) {
    }

    default void onServerError(int a0, int a1, String a2) {
    }

    default void onServiceError(int a0, int a1, String a2) {
    }

    default void onSuccess(Object a0) {
    }

    default void reportError(InternalErrorCodes errorCode, String message) {
    }

    default void reportFailure(int a0, int a1, String a2) {
    }


}
