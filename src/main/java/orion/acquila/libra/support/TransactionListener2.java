package orion.acquila.libra.support;

import com.pelriren.softpos.utils.InternalErrorCodes;

public interface TransactionListener2 {
    void notifyResult(Object result, InitOperation initOperation);

    void reportError(InternalErrorCodes internalErrorCodes, String message);

    void reportStatus(int status, int subStatus, String message);
}
