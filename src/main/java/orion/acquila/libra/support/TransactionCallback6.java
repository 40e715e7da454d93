/*
 * Sends three RequestTask2 callbacks into one dispatcher, which picks a case from the operation
 * code modulo a value mixed from PcgRandom.nextInt(). Cases 299 and 1002 are error paths. Each
 * cancels and resets state on the owning TransactionManager2 through its access methods and stores
 * a SoftPosError. Unless the request is EMV, each also builds a TransactionResult carrying the
 * error, amount and currency, gives it to the completion listener and reports it to
 * SoftPosManager. Case 546 submits an AuthorizationTask with the result payload.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.results.SoftPosError;
import com.pelriren.softpos.results.TransactionResult;
import com.pelriren.softpos.utils.InternalErrorCodes;

public class TransactionCallback6 implements ResultListener2 {

    final RequestTask2 outer;

    TransactionCallback6(final RequestTask2 outer) {
        this.outer = outer;
    }

    private Object dispatchEvent(int op, Object... args) {
        switch (op % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            case 299: {
                InternalErrorCodes e = (InternalErrorCodes) args[0];
                String details = (String) args[1];
                // Case 1002 uses the same order: cancel, call access$57700, clear two owner values
                // to null, then store the error.
                TransactionManager2.access$65300(outer.owner).cancel();
                TransactionManager2.access$57700(outer.owner);
                TransactionManager2.access$64500(outer.owner, null);
                TransactionManager2.access$53400(outer.owner, null);
                SoftPosError eE = new SoftPosError(e);
                eE.setInternalErrorMessage(details);
                TransactionManager2.access$64900(outer.owner, eE);
                // For EMV requests no result is delivered here; only the error is stored on the
                // owner.
                if (!outer.isEmv) {
                    TransactionResult transactionResult = new TransactionResult();
                    transactionResult.setTransactionError(eE);
                    transactionResult.setCurrencyCode(TransactionManager2.access$64600(outer.owner).getCode());
                    transactionResult.setAmount(TransactionManager2.access$67700(outer.owner));
                    TransactionManager2.access$63400(outer.owner).onCompleted(transactionResult);
                    SoftPosManager.getInstance().reportResult(transactionResult);
                }
                return null;
            }
            case 546: {
                Object encryptedData = args[0];
                // Submits this listener and the raw payload through the object returned by
                // access$49800; this call does not run the task itself.
                TransactionManager2.access$49800(outer.owner).submit(new AuthorizationTask(this, encryptedData));
                return null;
            }
            case 1002: {
                int leafError = (Integer) args[0];
                int leafSubError = (Integer) args[1];
                String leafErrorMessage = (String) args[2];
                TransactionManager2.access$65300(outer.owner).cancel();
                TransactionManager2.access$57700(outer.owner);
                TransactionManager2.access$64500(outer.owner, null);
                TransactionManager2.access$53400(outer.owner, null);
                // The public code is always E104, and the leaf's own code, sub-code and message
                // are kept as internal details.
                SoftPosError eE = new SoftPosError(InternalErrorCodes.E104);
                eE.setInternalErrorCode(leafError);
                eE.setInternalErrorSubCode(leafSubError);
                eE.setInternalErrorMessage(leafErrorMessage);
                TransactionManager2.access$64900(outer.owner, eE);
                if (!outer.isEmv) {
                    TransactionResult result = new TransactionResult();
                    result.setAmount(TransactionManager2.access$67700(outer.owner));
                    result.setCurrencyCode(TransactionManager2.access$64600(outer.owner).getCode());
                    result.setTransactionError(eE);
                    TransactionManager2.access$63400(outer.owner).onCompleted(result);
                    SoftPosManager.getInstance().reportResult(result);
                }
            }
        }
        return null;
    }

    @Override
    public void onError(InternalErrorCodes internalErrorCode, String errorMessage) {
        // The internal code and then the message go in the order that case 299 reads them.
        dispatchEvent(119706, internalErrorCode, errorMessage);
    }

    @Override
    public void onResult(final Object obj) {
        dispatchEvent(74406, obj);
    }

    public Object dispatch(int op, Object... args) {
        return dispatchEvent(op, args);
    }

    @Override
    public void onInternalError(int errorCode, int subErrorCode, String errorMessage) {
        // The error code and sub-code are boxed to Integer, which case 1002 unboxes.
        dispatchEvent(84710, errorCode, subErrorCode, errorMessage);
    }


}
