/*
 * Bridges result callbacks to an initializer and a transaction listener. The three listener
 * callbacks each pass a fixed selector to the instance dispatcher. That dispatcher turns an
 * internal error, a result or an error code into a task handed to
 * SoftPosInitializer2.access$36400, together with the stored listener. The static send and deliver
 * helpers pass their own fixed selectors to dispatchStatic. Its branches either call another
 * helper or call the listener's notifyStatus, reportError or notifyResult directly. Which branch a
 * selector reaches depends on its remainder against a seed-derived modulus.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.interfaces.CustomUpdateListener;
import com.pelriren.softpos.model.response.CustomUIResponse;
import com.pelriren.softpos.utils.InternalErrorCodes;

import java.util.List;

public class ResultForwarder implements ResultListener2 {
    final SoftPosInitializer2 initializer;
    final CustomUpdateListener customUpdateListener;
    /**
     * The listener attached to every task this instance posts.
     */
    final TransactionListener2 internalInitializeListener;

    ResultForwarder(final SoftPosInitializer2 initializer, final CustomUpdateListener customUpdateListener, final TransactionListener2 internalInitializeListener) {
        this.initializer = initializer;
        this.customUpdateListener = customUpdateListener;
        this.internalInitializeListener = internalInitializeListener;
    }

    private static void deliverError(final TransactionListener2 transactionListener2, final InternalErrorCodes internalErrorCodes, final String s) {
        dispatchStatic(73866, transactionListener2, internalErrorCodes, s);
    }

    public static void sendError(final TransactionListener2 transactionListener2, final InternalErrorCodes internalErrorCodes, final String s) {
        dispatchStatic(9851, transactionListener2, internalErrorCodes, s);
    }

    private Object dispatch(final int n, final Object... array) {
        // The selector is reduced modulo a value derived from ModulusSeed. Remainders with no
        // matching case do nothing and return null.
        switch (n % (ModulusSeed.value() ^ 0xeaea77f8)) {
            case 299: {
                // Arguments are cast by position, so a caller passing other types gets
                // ClassCastException.
                InternalErrorCodes codes = (InternalErrorCodes) array[0];
                String errorDetail = (String) array[1];
                SoftPosInitializer2 initializer = this.initializer;
                TransactionListener2 listener = this.internalInitializeListener;
                SoftPosInitializer2.access$36400(initializer, new ErrorReportTask2(listener, codes, errorDetail));
                return null;
            }
            case 546: {
                Object result = array[0];
                // A result that is not a List skips the UI forwarding, but the handshake task
                // below is still posted.
                if (result instanceof List) {
                    for (Object item : (List) result) {
                        CustomUpdateListener customUpdateListener = this.customUpdateListener;
                        // Items that are not CustomUIResponse are ignored, and a null UI listener
                        // suppresses forwarding for every item.
                        if (customUpdateListener != null && item instanceof CustomUIResponse) {
                            customUpdateListener.onUIUpdated((CustomUIResponse) item);
                        }
                    }
                }
                SoftPosInitializer2 initializer = this.initializer;
                TransactionListener2 listener = this.internalInitializeListener;
                // Posted only after every UI update in the list has been delivered.
                SoftPosInitializer2.access$36400(initializer, new HandshakeTask(listener));
                return null;
            }
            case 1002: {
                // Unboxing throws NullPointerException if either code arrives as null.
                int errorCode = (Integer) array[0];
                int errorSubCode = (Integer) array[1];
                String errorMessage = (String) array[2];
                SoftPosInitializer2 initializer = this.initializer;
                TransactionListener2 listener = this.internalInitializeListener;
                SoftPosInitializer2.access$36400(initializer, new DeferredTask(listener, errorCode, errorSubCode, errorMessage));
                return null;
            }
            default:
                return null;
        }
    }

    public static void sendResult(final TransactionListener2 transactionListener2) {
        dispatchStatic(50473, transactionListener2);
    }

    private static void deliverStatus(final TransactionListener2 transactionListener2, final int n, final int n2, final String s) {
        dispatchStatic(121874, transactionListener2, n, n2, s);
    }

    /**
     * This is the shared static dispatcher: each helper supplies a fixed selector, and the
     * remainder picks either another helper or a direct listener call. Element 0 is always cast to
     * TransactionListener2.
     */
    public static Object dispatchStatic(final int n, final Object... array) {
        switch (n % (ModulusSeed.value() ^ 0xeaea77f8)) {
            case 1: {
                deliverStatus((TransactionListener2) array[0], (Integer) array[1], (Integer) array[2], (String) array[3]);
                return null;
            }
            case 2: {
                deliverResult((TransactionListener2) array[0]);
                return null;
            }
            case 3: {
                deliverError((TransactionListener2) array[0], (InternalErrorCodes) array[1], (String) array[2]);
                return null;
            }
            case 5: {
                ((TransactionListener2) array[0]).notifyStatus((Integer) array[1], (Integer) array[2], (String) array[3]);
                return null;
            }
            case 6: {
                ((TransactionListener2) array[0]).reportError((InternalErrorCodes) array[1], (String) array[2]);
                return null;
            }
            // Reports completion with no payload and the DEFAULT operation.
            case 8: {
                ((TransactionListener2) array[0]).notifyResult(null, InitOperation.DEFAULT);
                return null;
            }
            default:
                return null;
        }
    }

    public static void sendStatus(final TransactionListener2 transactionListener2, final int n, final int n2, final String s) {
        dispatchStatic(33238, transactionListener2, n, n2, s);
    }

    private static void deliverResult(final TransactionListener2 transactionListener2) {
        dispatchStatic(27090, transactionListener2);
    }

    /**
     * Each callback forwards its arguments to the instance dispatcher under its own fixed
     * selector.
     */
    @Override
    public void onInternalError(final InternalErrorCodes errorCodes, final String errorDetail) {
        this.dispatch(118475, errorCodes, errorDetail);
    }

    @Override
    public void onResult(final Object result) {
        this.dispatch(73175, result);
    }

    /**
     * Exposes the instance dispatcher, so callers can supply any selector directly.
     */
    public Object invoke(final int n, final Object... array) {
        return this.dispatch(n, array);
    }

    @Override
    public void onError(final int errorCode, final int errorSubCode, final String errorMessage) {
        this.dispatch(68707, errorCode, errorSubCode, errorMessage);
    }

    public static Object reportError(TransactionListener2 a0, int a1, int a2, String a3) {
        return null;
    }

    public static void reportFailure(TransactionListener2 a0, InternalErrorCodes a1, String a2) {
    }


}
