package orion.acquila.libra.support;

import com.pelriren.softpos.utils.InternalErrorCodes;

public interface ResultCallback {

    void onFinished();

    void onStatusChanged(final String status, final boolean success, final boolean done);

    default void onError(InternalErrorCodes a0, String a1) {
    }

    default void onErrorCode(InternalErrorCodes a0, String a1) {
    }

    default void onFailure(InternalErrorCodes a0, String a1) {
    }

    default void onProgress(int a0, int a1, String a2) {
    }


}
