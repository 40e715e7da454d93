/*
 * Holds a listener, an error code and a detail string captured at construction. When run as a
 * Runnable, it hands all three to InternalInitCallback.notifyError through the dispatch switch.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.utils.InternalErrorCodes;

public final class ErrorReportTask implements Runnable {

    public final TransactionListener2 listener;
    public final InternalErrorCodes errorCode;
    public final String errorDetail;

    public ErrorReportTask(TransactionListener2 transactionListener,
                           InternalErrorCodes errorCode,
                           String errorDetail) {
        this.listener = transactionListener;
        this.errorCode = errorCode;
        this.errorDetail = errorDetail;
    }

    private Object dispatch(int cmd, Object... args) {
        // The case taken depends on cmd modulo a value built from PcgRandom.nextInt(), so the
        // command numbers passed in do not match the case labels directly; a command that reaches
        // no case does nothing and returns null.
        switch (cmd % (PcgRandom.nextInt() ^ 0XEAEA77F8)) {

            case 995:
                InternalInitCallback.notifyError(
                        this.listener, this.errorCode, this.errorDetail);
                break;
        }
        return null;
    }

    public Object invoke(int i, Object... args) {
        return this.dispatch(i, args);
    }

    @Override
    public final void run() {
        this.dispatch(62545);
    }
}
