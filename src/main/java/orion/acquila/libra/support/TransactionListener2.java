/*
 * Callback contract for transaction outcomes that extends InitializeListener2. Implementers must
 * supply notifyResult, reportError and reportStatus, while the four default methods do nothing and
 * return null where they return a value.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.utils.InternalErrorCodes;

public interface TransactionListener2 extends InitializeListener2 {
    void notifyResult(Object result, InitOperation initOperation);

    void reportError(InternalErrorCodes internalErrorCodes, String message);

    void reportStatus(int status, int subStatus, String message);

    default void notifyStatus(Integer a0, Integer a1, String a2) {
    }

    default Object onError(InternalErrorCodes errorCode, String message) {
        return null;
    }

    default Object onFailure(Integer a0, Integer a1, String a2) {
        return null;
    }

    default Object onResult(Object a0, int a1) {
        return null;
    }


}
