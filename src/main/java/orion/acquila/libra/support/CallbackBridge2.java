/*
 * Receives ResultListener2 callbacks for a TerminalRegistrar and routes each one through handle
 * with an integer code. The switch picks a case from that code modulo a PcgRandom-derived value.
 * Some cases post a task (TaskRunner3, DeferredErrorTask or DeferredResultTask) through
 * TerminalRegistrar.postToMain. Others call the registrar's listener directly with notifyResult
 * (CANCELLED), notifyError or notifyServerError. The static cancelTo, reportErrorTo and
 * reportResultTo go through dispatchStatic into private methods, which call handle again.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.utils.InternalErrorCodes;

public class CallbackBridge2 implements ResultListener2 {
    /**
     * Registrar whose listener and posting method every case uses.
     */
    final TerminalRegistrar owner;

    CallbackBridge2(final TerminalRegistrar owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(Object result) {
        handle(78099, result);
    }

    @Override
    public void onError(InternalErrorCodes errorCodes, String errorDetail) {
        handle(8916, errorCodes, errorDetail);
    }

    @Override
    public void onServerError(int errorCode, int subErrorCode, String errorMessage) {
        handle(36701, errorCode, subErrorCode, errorMessage);
    }

    private Object handle(int code, Object... args) {
        // A remainder with no matching case returns null and does nothing; the cases that run also
        // return null.
        switch (code % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            default:
                return null;
            case 7:
                // Reports CANCELLED with a null result and ignores args.
                TerminalRegistrar.getListener(owner).notifyResult(null, ResultKind.CANCELLED);
                break;
            case 6:
                // Expects args in the order error, message; other types throw ClassCastException.
                InternalErrorCodes error = (InternalErrorCodes) args[0];
                String message1 = (String) args[1];
                TerminalRegistrar.getListener(owner).notifyError(error, message1);

                break;
            case 1002:
                // (int) unboxes an Integer, so a null element throws NullPointerException.
                int errorCode = (int) args[0];
                int subErrorCode = (int) args[1];
                String errorMessage = (String) args[2];
                // The three server-error values are captured in a DeferredResultTask and handed to
                // the registrar's posting method instead of reaching the listener on this thread.
                TerminalRegistrar.postToMain(owner, new DeferredResultTask(this, errorCode, subErrorCode, errorMessage));
                break;
            case 5:
                int errorCode1 = (int) args[0];
                int subErrorCode1 = (int) args[1];
                String errorMessage1 = (String) args[2];
                TerminalRegistrar.getListener(owner).notifyServerError(errorCode1, subErrorCode1, errorMessage1);
                break;
            case 299:
                InternalErrorCodes error2 = (InternalErrorCodes) args[0];
                String message2 = (String) args[1];
                TerminalRegistrar.postToMain(owner, new DeferredErrorTask(this, error2, message2));
                break;
            case 546:
                Object result = args[0];
                TerminalRegistrar.postToMain(owner, new TaskRunner3(this));
                break;
        }
        return null;
    }

    public Object dispatch(int code, Object... args) {
        return handle(code, args);
    }

    public static void cancelTo(CallbackBridge2 instance) {
        dispatchStatic(70170, instance);
    }

    public static void reportErrorTo(CallbackBridge2 instance, InternalErrorCodes error, String message) {
        dispatchStatic(61551, instance, error, message);
    }

    public static void reportResultTo(CallbackBridge2 instance, int errorCode, int subErrorCode, String errorMessage) {
        dispatchStatic(121871, instance, errorCode, subErrorCode, errorMessage);
    }

    private void notifyCancelled() {
        handle(120645);
    }

    private void handleError(InternalErrorCodes error, String message) {
        handle(108334, error, message);
    }

    private void handleResult(int errorCode, int subErrorCode, String errorMessage) {
        handle(105871, errorCode, subErrorCode, errorMessage);
    }

    public static Object dispatchStatic(int code, Object... args) {
        // args[0] must be the target CallbackBridge2, and the rest are that method's parameters in
        // order. A remainder with no case returns null without calling anything.
        switch (code % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            default:
                return null;
            case 3:
                ((CallbackBridge2) args[0]).notifyCancelled();
                break;
            case 1:
                ((CallbackBridge2) args[0]).handleError((InternalErrorCodes) args[1], (String) args[2]);
                break;
            case 2:
                ((CallbackBridge2) args[0]).handleResult((int) args[1], (int) args[2], (String) args[3]);
                break;
        }
        return null;
    }


}
