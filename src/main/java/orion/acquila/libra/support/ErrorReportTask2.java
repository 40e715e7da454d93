/*
 * Packages a failure report as a Runnable so it can be posted to another thread; run forwards the
 * stored listener, error code and description to ResultForwarder.reportFailure. throwUnchecked
 * rethrows any throwable, checked or not, through the erased cast in sneakyThrow.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.utils.InternalErrorCodes;

public final class ErrorReportTask2 implements Runnable {
    public final TransactionListener2 transactionListener2;
    public final InternalErrorCodes internalErrorCodes;
    public final String description;

    public ErrorReportTask2(TransactionListener2 predicate2, InternalErrorCodes internalErrorCodes, String description) {
        this.transactionListener2 = predicate2;
        this.internalErrorCodes = internalErrorCodes;
        this.description = description;
    }

    /**
     * Rethrows the given throwable without declaring it.
     */
    public static void throwUnchecked(Throwable throwable) {
        // sneakyThrow never returns, so this throw only lets the method end abruptly in the eyes
        // of flow analysis.
        throw ErrorReportTask2.<RuntimeException>sneakyThrow(throwable);
    }

    @Override
    public final void run() {
        ResultForwarder.reportFailure(transactionListener2, internalErrorCodes, description);
    }

    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
