/*
 * Holds an error code, sub-code and message, or a wrapped SessionStartTask, so that a failure can
 * be reported later from a queue. run prefers the wrapped task. Otherwise it hands the stored
 * values to CallbackDispatcher.deliverErrorCode, and only when the operation code's remainder is
 * 995.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.utils.InternalErrorCodes;

public final class ErrorNotifyTask implements Runnable {

    public final CallbackDispatcher owner;

    public final int errorCode;

    public final int subErrorCode;

    public final String errorMessage;

    public ErrorNotifyTask(final CallbackDispatcher owner, final int errorCode, final int subErrorCode,
                            final String errorMessage) {
        this.owner = owner;
        this.errorCode = errorCode;
        this.subErrorCode = subErrorCode;
        this.errorMessage = errorMessage;
    }

    private SessionStartTask initializeError;

    /* An initialize error for the listener: SessionStartTask's notification. */
    public ErrorNotifyTask(final TransactionListener2 listener, final InternalErrorCodes errorCode, final String message) {
        // Chains to the main constructor with a null owner, null message and zero codes, so in
        // this form only initializeError carries data.
        this(null, 0, 0, null);
        this.initializeError = new SessionStartTask(listener, errorCode, message);
    }

    private Object dispatchCase(int i, Object... os) {
        if (i % (PcgRandom.nextInt() ^ 0xeaea77f8) != 995) {
            return null;
        }
        CallbackDispatcher.deliverErrorCode(this.owner, this.errorCode, this.subErrorCode, this.errorMessage);
        return null;
    }

    public Object dispatch(int i, Object... os) {
        return dispatchCase(i, os);
    }

    @Override
    public final void run() {
        // Only the listener constructor sets this; when it is set, the stored error fields are
        // never read.
        if (initializeError != null) {
            initializeError.run();
            return;
        }
        dispatchCase(53928);
    }
}
