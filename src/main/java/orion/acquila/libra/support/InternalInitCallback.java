/*
 * Turns initialization results into calls on a TransactionListener2. The instance side, reached
 * through onResult, onError, onStatus and invoke, goes through dispatch2. Dispatch2 posts a task
 * holding the listener to the owning SoftPosInitializer2 with postRunnable, so the listener runs
 * wherever that initializer runs its runnables, not on the caller's thread. The static side,
 * through the notify helpers and dispatch, calls reportStatus, notifyResult or reportError on the
 * listener directly. In both dispatchers the branch depends on the command modulo a value from
 * PcgRandom.nextInt().
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.utils.InternalErrorCodes;

public class InternalInitCallback implements ErrorCallback {
    final SoftPosInitializer2 outer;
    /**
     * Handed to every task that dispatch2 posts; those tasks, not this class, call it.
     */
    final TransactionListener2 listener;

    InternalInitCallback(final SoftPosInitializer2 outer, final TransactionListener2 internalInitializeListener) {
        this.outer = outer;
        this.listener = internalInitializeListener;
    }

    /**
     * Cases 1 to 4 only call private helpers, which call dispatch again with another number, so
     * one notification can pass through dispatch more than once before it reaches cases 6 to 9.
     */
    public static Object dispatch(int command, Object... args) {
        switch (command % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            case 1:
                TransactionListener2 cancelListener = (TransactionListener2) args[0];
                notifyCancel(cancelListener);
                return null;

            case 2:
                TransactionListener2 failureListener = (TransactionListener2) args[0];
                int code = (int) args[1];
                int value = (int) args[2];
                String message = (String) args[3];
                notifyFailureQuietly(failureListener, code, value, message);
                return null;

            case 3:
                TransactionListener2 listener = (TransactionListener2) args[0];
                notifyStart(listener);
                return null;

            case 4:
                TransactionListener2 detailListener = (TransactionListener2) args[0];
                InternalErrorCodes errorCode = (InternalErrorCodes) args[1];
                String errorMessage = (String) args[2];
                notifyErrorDetail(detailListener, errorCode, errorMessage);
                return null;

            case 6:
                TransactionListener2 statusListener = (TransactionListener2) args[0];
                int code1 = (int) args[1];
                int value1 = (int) args[2];
                String message1 = (String) args[3];
                // Direct call on the caller's thread with no null check, so a null listener throws
                // NullPointerException.
                statusListener.reportStatus(code1, value1, message1);
                return null;

            case 7:
                TransactionListener2 successListener = (TransactionListener2) args[0];
                // The result object is always null; cases 7 and 9 differ only in SUCCESS versus
                // FAILURE, which is the only thing that tells the listener how initialization
                // ended.
                successListener.notifyResult(null, InitOperation.SUCCESS);
                return null;

            case 8:
                TransactionListener2 errorListener = (TransactionListener2) args[0];
                InternalErrorCodes errorCode2 = (InternalErrorCodes) args[1];
                String errorMessage2 = (String) args[2];
                errorListener.reportError(errorCode2, errorMessage2);
                return null;

            case 9:
                TransactionListener2 failedListener = (TransactionListener2) args[0];
                failedListener.notifyResult(null, InitOperation.FAILURE);
                return null;

            default:
                return null;
        }
    }

    private static void notifyFailureQuietly(TransactionListener2 listener, int value1, int value2, String message1) {
        dispatch(0x1D744, listener, value1, value2, message1);
    }

    private Object dispatch2(int command, Object... args2) {
        switch ((command % (PcgRandom.nextInt() ^ 0xeaea77f8))) {
            case 1002:
                final int statusCode = (int) args2[0];
                final int operation = (int) args2[1];
                final String message = (String) args2[2];
                // The arguments are captured in ConnectionTask, so the listener receives them
                // later, when the initializer runs the task.
                SoftPosInitializer2.postRunnable(this.outer, new ConnectionTask(this.listener, statusCode, operation, message));
                return null;

            case 299:
                final InternalErrorCodes errorCode = (InternalErrorCodes) args2[0];
                final String errorMsg = (String) args2[1];

                // E123 gets its own task, which carries no code or message; every other code is
                // passed on with its code and message.
                if (errorCode == InternalErrorCodes.E123) {
                    SoftPosInitializer2.postRunnable(this.outer, new E123ErrorTask(this.listener));
                } else {
                    // Rapor et
                    SoftPosInitializer2.postRunnable(this.outer, new ErrorReportTask(this.listener, errorCode, errorMsg));
                }
                return null;

            case 71:
                // Neither argument is read; only the listener goes into the release task.
                final Object ignored = args2[0];
                final ErrorContext pinOpResult = (ErrorContext) args2[1];
                SoftPosInitializer2.postRunnable(this.outer, new ReleaseTask(this.listener));
                return null;

            default:
                return null;
        }
    }

    public static void notifyFailure(TransactionListener2 listener, int value1, int value2, String message1) {
        dispatch(0x2, listener, value1, value2, message1);
    }

    public static void notifyComplete(TransactionListener2 listener) {
        dispatch(0x34E6, listener);
    }

    private static void notifyStart(TransactionListener2 listener) {
        dispatch(0x3E8C, listener);
    }

    private static void notifyErrorDetail(TransactionListener2 listener, InternalErrorCodes errorCode, String errorMessage) {
        dispatch(0x21B1, listener, errorCode, errorMessage);
    }

    public static void notifyError(TransactionListener2 listener, InternalErrorCodes errorCode, String errorMessage) {
        dispatch(0x13D62, listener, errorCode, errorMessage);
    }

    private static void notifyCancel(TransactionListener2 listener) {
        dispatch(0xFA13, listener);
    }

    public static void notifyDone(TransactionListener2 listener) {
        dispatch(0x64FE, listener);
    }

    @Override
    public void onResult(Object result, ErrorContext context) {
        this.dispatch2(0x1B10D, result, context);
    }

    @Override
    public void onError(InternalErrorCodes errorCode2, String errorMessage2) {
        this.dispatch2(0x1D869, errorCode2, errorMessage2);
    }

    public Object invoke(int command, Object... args) {
        return this.dispatch2(command, args);
    }

    @Override
    public void onStatus(int errorCode, int subErrorCode, String errorMessage) {
        this.dispatch2(0x17AFC, errorCode, subErrorCode, errorMessage);
    }


}
