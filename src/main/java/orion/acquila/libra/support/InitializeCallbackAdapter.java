/*
 * Adapts initialization results into TransactionListener2 notifications. The instance callbacks
 * onError, onSuccess and onFailure each pass a fixed token to the private dispatch. That dispatch
 * wraps the stored callback in a notify task and posts it through SoftPosInitializer2.postTask
 * with the outer initializer. The static helpers go through dispatchStatic, whose cases either
 * call the listener directly or chain to another helper. In both dispatchers the branch is picked
 * by the token's remainder against a divisor derived from PcgRandom.nextInt(); an unmatched
 * remainder does nothing and returns null.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.utils.InternalErrorCodes;

public class InitializeCallbackAdapter implements ResultListener2 {
    /**
     * Initializer that receives the posted tasks; set once at construction.
     */
    final SoftPosInitializer2 outer;
    /**
     * Listener that every posted task notifies.
     */
    final TransactionListener2 callback;

    InitializeCallbackAdapter(final SoftPosInitializer2 outer, final TransactionListener2 transactionListener2) {
        this.outer = outer;
        this.callback = transactionListener2;
    }

    private static void notifyError(TransactionListener2 listener, InternalErrorCodes errorCode, String message) {
        dispatchStatic(38167, listener, errorCode, message);
    }

    // Results are handed to the initializer, which runs the listener notification as a task.
    private Object dispatch(int token, Object... args) {
        // Each case unpacks args by position, so callers must match the order: code and message
        // for errors, one object for success, two ints and a message for failures.
        switch (token % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            case 299: {
                InternalErrorCodes errorCode = (InternalErrorCodes) args[0];
                String message = (String) args[1];
                SoftPosInitializer2.postTask(this.outer, new ErrorNotifyTask(this.callback, errorCode, message));
                return null;
            }
            case 546: {
                // The success value is read but not passed on; the completion task carries only
                // the listener.
                Object result = args[0];
                SoftPosInitializer2.postTask(this.outer, new CompleteNotifyTask(this.callback));
                return null;
            }
            case 1002: {
                int errorCode = (Integer) args[0];
                int internalCode = (Integer) args[1];
                String message = (String) args[2];
                SoftPosInitializer2.postTask(this.outer, new FailureNotifyTask(this.callback, errorCode, internalCode, message));
                return null;
            }
            default:
                return null;
        }
    }

    public static void reportFailure(TransactionListener2 listener, InternalErrorCodes errorCode, String message) {
        dispatchStatic(20928, listener, errorCode, message);
    }

    /**
     * Each case casts its arguments by position with the listener first, so a wrongly typed
     * argument raises ClassCastException.
     */
    public static Object dispatchStatic(int token, Object... args) {
        switch (token % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            case 1:
                notifyError((TransactionListener2) args[0], (InternalErrorCodes) args[1], (String) args[2]);
                return null;
            case 2:
                notifyErrorCode((TransactionListener2) args[0], (Integer) args[1], (Integer) args[2], (String) args[3]);
                return null;
            case 3:
                notifyCancel((TransactionListener2) args[0]);
                return null;
            case 5:
                ((TransactionListener2) args[0]).onFailure((Integer) args[1], (Integer) args[2], (String) args[3]);
                return null;
            case 6:
                ((TransactionListener2) args[0]).onError((InternalErrorCodes) args[1], (String) args[2]);
                return null;
            case 8:
                ((TransactionListener2) args[0]).onResult(null, ResultStatus.FINISHED);
                return null;
            default:
                return null;
        }
    }

    public static void notifyComplete(TransactionListener2 listener) {
        dispatchStatic(56629, listener);
    }

    private static void notifyErrorCode(TransactionListener2 listener, int errorCode, int internalCode, String message) {
        dispatchStatic(61555, listener, errorCode, internalCode, message);
    }

    public static void reportFailure(TransactionListener2 listener, int errorCode, int internalCode, String message) {
        dispatchStatic(27084, listener, errorCode, internalCode, message);
    }

    private static void notifyCancel(TransactionListener2 listener) {
        dispatchStatic(36938, listener);
    }

    @Override
    public void onError(InternalErrorCodes internalErrorCode, String message) {
        dispatch(122168, internalErrorCode, message);
    }

    @Override
    public void onSuccess(Object obj) {
        dispatch(73175, obj);
    }

    /**
     * Public entry to the instance dispatcher for callers that hold a token.
     */
    public Object dispatch3(int token, Object... args) {
        return dispatch(token, args);
    }

    @Override
    public void onFailure(int errorCode, int internalCode, String message) {
        dispatch(15774, errorCode, internalCode, message);
    }

    /**
     * Calls the listener directly, bypassing both dispatchers.
     */
    public static void notifyErrorDetail(TransactionListener2 listener, InternalErrorCodes errorCode, String message) {
        listener.reportError(errorCode, message);
    }


}
