/*
 * Relays transaction results from one ResultListener2 to another and closes the owning
 * transaction. Each listener method passes its arguments to dispatch with a fixed command number.
 * Dispatch picks a branch from the remainder of that number divided by a value taken from
 * PcgRandom.nextInt(), so the branch that runs depends on that value. The failure and error
 * branches forward to the wrapped listener when one is set and then call
 * TransactionManager2.finishTransaction on the owner. Branch 546 instead submits a
 * QRTransactionTask built from this callback to the owner's executor.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.utils.InternalErrorCodes;

import java.util.concurrent.ExecutorService;

public class AuthCallback implements ResultListener2 {
    /**
     * Transaction that TransactionManager2's static helpers finish and take the executor from.
     */
    final TransactionManager2 owner;
    /**
     * May be null; the failure and error branches then skip forwarding but still finish the
     * transaction.
     */
    final ResultListener2 resultListener;
    final byte[] authData;

    AuthCallback(final TransactionManager2 owner, final ResultListener2 resultListener, final byte[] authData) {
        this.owner = owner;
        this.resultListener = resultListener;
        this.authData = authData;
    }

    private Object dispatch(int command, Object... args) {
        // The divisor is computed again on every call; a remainder that matches no case falls to
        // default and returns null with no effect.
        switch ((command % (PcgRandom.nextInt() ^ 0xeaea77f8))) {
            case 1002:
                final int statusCode = (int) args[0];
                final int operation = (int) args[1];
                final String message = (String) args[2];

                if (resultListener != null) {
                    resultListener.onFailure(statusCode, operation, message);
                }

                // Finishing comes after notifying, so the listener hears of the failure before the
                // transaction is closed; the transaction is finished even when no listener is set.
                TransactionManager2.finishTransaction(owner);
                return null;

            case 299:
                final InternalErrorCodes errorCode = (InternalErrorCodes) args[0];
                final String errorMsg = (String) args[1];

                if (resultListener != null) {
                    resultListener.onError(errorCode, errorMsg);
                }

                TransactionManager2.finishTransaction(owner);
                return null;

            case 546:
                final Object ignored = args[0];
                ExecutorService executor = TransactionManager2.getExecutor(owner);
                // Work moves to the owner's executor instead of the calling thread; the argument
                // itself is never read.
                executor.submit(new QRTransactionTask(this));
                return null;

            default:
                return null;
        }
    }

    @Override
    public void onError(InternalErrorCodes errorCode, String errorMessage) {
        dispatch(0x151C5, errorCode, errorMessage);
    }

    @Override
    public void onSuccess(Object result) {
        dispatch(0x135E2, result);
    }

    /**
     * Passes a raw command number straight to dispatch, bypassing the fixed numbers the listener
     * methods use.
     */
    public Object invoke(int command, Object... args) {
        return this.dispatch(command, args);
    }

    @Override
    public void onFailure(int errorCode, int subErrorCode, String errorMessage) {
        this.dispatch(0x1A174, errorCode, subErrorCode, errorMessage);
    }


}
