/*
 * Adapts initialization callbacks from ResultListener2 into notifier tasks for a
 * TransactionListener2. Each instance callback packs its arguments into handle. handle wraps them
 * in an ErrorNotifier, InitializedNotifier or StatusNotifier and passes that to the owning
 * SoftPosInitializer2 through its accessor. The static post and deliver methods go through
 * handleStatic, whose cases either call the listener directly or chain to another static method,
 * so each path depends on how its selector reduces.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.utils.InternalErrorCodes;

public class InitializeListenerAdapter implements ResultListener2 {
    final TransactionListener2 internalListener;
    final SoftPosInitializer2 owner;

    InitializeListenerAdapter(final SoftPosInitializer2 owner, final TransactionListener2 internalListener) {

        this.owner = owner;
        this.internalListener = internalListener;
    }

    // Runs the static action picked by the selector, reduced by the dispatch seed.
    public static Object handleStatic(int i, Object... args) {

        // Arguments are positional and unchecked: a wrong type raises ClassCastException, and a
        // null Integer in the status cases raises NullPointerException on unboxing.
        switch (i % (DispatchSeed.get() ^ 0xeaea77f8)) {
            // Cases 1 to 3 call private deliver methods that re-enter handleStatic with new
            // selectors; cases 6 to 8 call the listener directly.
            case 1:
                deliverInitialized((TransactionListener2) args[0]);
                return null;
            case 2:
                deliverStatus((TransactionListener2) args[0], ((Integer) args[1]).intValue(), ((Integer) args[2]).intValue(), (String) args[3]);
                return null;
            case 3:
                deliverError((TransactionListener2) args[0], (InternalErrorCodes) args[1], (String) args[2]);
                return null;
            case 6:
                ((TransactionListener2) args[0]).reportStatus((Integer) args[1], (Integer) args[2], (String) args[3]);
                return null;
            case 7:
                ((TransactionListener2) args[0]).reportError((InternalErrorCodes) args[1], (String) args[2]);
                return null;
            case 8:
                ((TransactionListener2) args[0]).notifyResult(null, InitializeStatus.DEFAULT);
                return null;
            default:
                return null;
        }
    }

    /**
     * Each deliver and post method only boxes its arguments and forwards them with a fixed
     * selector, so the selector alone decides which listener call, if any, happens.
     */
    private static void deliverError(TransactionListener2 listener, InternalErrorCodes errorCodes, String errorDetail) {

        handleStatic(18472, listener, errorCodes, errorDetail);
    }

    public static void postError(TransactionListener2 listener, InternalErrorCodes errorCodes, String errorDetail) {

        handleStatic(88635, listener, errorCodes, errorDetail);
    }

    public static void postInitialized(TransactionListener2 listener) {

        handleStatic(43086, listener);
    }

    private static void deliverStatus(TransactionListener2 listener, int errorCode, int subErrorCode, String errorMessage) {

        handleStatic(98486, listener, Integer.valueOf(errorCode), Integer.valueOf(subErrorCode), errorMessage);
    }

    public static void postStatus(TransactionListener2 listener, int errorCode, int subErrorCode, String errorMessage) {

        handleStatic(80017, listener, Integer.valueOf(errorCode), Integer.valueOf(subErrorCode), errorMessage);
    }

    private static void deliverInitialized(TransactionListener2 listener) {

        handleStatic(19704, listener);
    }

    @Override
    public void onInternalError(InternalErrorCodes errorCodes, String errorDetail) {

        handle(13840, errorCodes, errorDetail);
    }

    @Override
    public void onResult(Object result) {

        // The result object is not passed on; InitializedNotifier receives only the listener.
        handle(51017, result);
    }

    public Object dispatch(int i, Object... args) {

        return handle(i, args);
    }

    @Override
    public void onServiceError(int errorCode, int subErrorCode, String errorMessage) {

        handle(29315, Integer.valueOf(errorCode), Integer.valueOf(subErrorCode), errorMessage);
    }

    // Runs the action picked by the selector, reduced by the dispatch seed.
    private Object handle(int i, Object... args) {

        switch (i % (DispatchSeed.get() ^ 0xeaea77f8)) {
            case 299:
                InternalErrorCodes codes = (InternalErrorCodes) args[0];
                String detail = (String) args[1];
                // The notifier holds the listener with the error code and detail. The owner's
                // accessor decides when and how it runs.
                SoftPosInitializer2.access$36400(owner, new ErrorNotifier(internalListener, codes, detail));
                return null;
            case 546:
                Object result = args[0];
                SoftPosInitializer2.access$36400(owner, new InitializedNotifier(internalListener));
                return null;
            case 1002:
                // Unboxing throws NullPointerException if either code is null.
                int errorCode = (Integer) args[0];
                int subErrorCode = (Integer) args[1];
                String message = (String) args[2];
                SoftPosInitializer2.access$36400(owner, new StatusNotifier(internalListener, errorCode, subErrorCode, message));
                return null;
            default:
                return null;
        }
    }

    public static void complete(TransactionListener2 a0) {
    }

    public static void reportCodes(TransactionListener2 a0, int a1, int a2, String a3) {
    }


}
