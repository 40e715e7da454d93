/*
 * Receives PcdResultListener callbacks for a TerminalRegistrar and routes each one through
 * handleCallback with a fixed code. The remainder of that code against a SeedSource-derived
 * divisor selects a case. Some cases call the listener returned by TerminalRegistrar.access$61000
 * directly. Others wrap the values in a DeferredCall or ErrorSubTask and hand it to
 * TerminalRegistrar.access$36400. dispatch_static lets static callers reach notifyError and
 * reportCodedError, with the dispatcher passed as the first argument.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.utils.InternalErrorCodes;

public class ResultDispatcher implements PcdResultListener {
    final TerminalRegistrar owner;

    ResultDispatcher(final TerminalRegistrar owner) {
        this.owner = owner;
    }

    /**
     * Arguments arrive by position in the order each callback passes them. A mismatched type
     * throws ClassCastException, and a null where an int is expected throws NullPointerException
     * on unboxing. Unmatched remainders do nothing, and every path returns null.
     */
    private Object handleCallback(int opCode, Object... args) {
        switch (opCode % (SeedSource.randomInt() ^ 0xeaea77f8)) {
            case 299: {
                InternalErrorCodes errorCode = (InternalErrorCodes) args[0];
                String msg = (String) args[1];
                // Wraps the code and message together with this dispatcher in a DeferredCall
                // instead of calling the listener here.
                TerminalRegistrar.access$36400(owner, new DeferredCall(this, errorCode, msg));
                break;
            }
            case 4: {
                int errorCode = (int) args[0];
                int subError = (int) args[1];
                String msg = (String) args[2];
                // Calls the listener at once, on the thread that delivered the callback, with all
                // three values.
                TerminalRegistrar.access$61000(owner).onError(errorCode, subError, msg);
                break;
            }
            case 1002: {
                int errorCode = (int) args[0];
                int subError = (int) args[1];
                String msg = (String) args[2];
                TerminalRegistrar.access$36400(owner, new ErrorSubTask(this, errorCode, subError, msg));
                break;
            }
            case 5: {
                InternalErrorCodes errorCode = (InternalErrorCodes) args[0];
                String msg = (String) args[1];
                TerminalRegistrar.access$61000(owner).onErrorCode(errorCode, msg);
                break;
            }
            case 860: {
                String nonce = (String) args[0];
                String jws = (String) args[1];
                // A new AttestationData is handed to access$55600 before the nonce and JWS are set
                // on the object returned by access$58500. The listener is then told of success
                // with null as its first argument.
                AttestationData attData = new AttestationData();
                TerminalRegistrar.access$55600(owner, attData);
                TerminalRegistrar.access$58500(owner).setAttestationNonce(nonce);
                TerminalRegistrar.access$58500(owner).setJwt(jws);
                TerminalRegistrar.access$61000(owner).onCompleted(null, ResultKind.SUCCESS);

                break;
            }
        }
        return null;
    }

    public Object dispatch(int opCode, Object... args) {
        return this.handleCallback(opCode, args);
    }

    private void reportCodedError(int errorCode, int reason, String message) {
        this.handleCallback(87405, errorCode, reason, message);
    }

    /**
     * Static entry that forwards to notifyError through dispatch_static when 99712 selects case 1.
     */
    public static void reportError(ResultDispatcher dispatcher, InternalErrorCodes errorCode, String message) {
        dispatch_static(99712, dispatcher, errorCode, message);
    }

    public static void reportCodedErrorTo(ResultDispatcher dispatcher, int errorCode, int reason, String message) {
        dispatch_static(109561, dispatcher, errorCode, reason, message);
    }

    private void notifyError(InternalErrorCodes errorCode, String message) {
        this.handleCallback(102178, errorCode, message);
    }

    public static Object dispatch_static(int opCode, Object... args) {
        // Case 1 expects a dispatcher, an InternalErrorCodes and a message; case 2 expects a
        // dispatcher, two ints and a message; other remainders do nothing.
        switch (opCode % (SeedSource.randomInt() ^ 0xeaea77f8)) {
            case 1:
                ResultDispatcher dispatcher = (ResultDispatcher) args[0];
                InternalErrorCodes errorCode = (InternalErrorCodes) args[1];
                String message = (String) args[2];
                dispatcher.notifyError(errorCode, message);
                break;
            case 2:
                dispatcher = (ResultDispatcher) args[0];
                int errorCode2 = (int) args[1];
                int reason = (int) args[2];
                message = (String) args[3];
                dispatcher.reportCodedError(errorCode2, reason, message);
                break;
        }
        return null;
    }

    @Override
    public void onErrorCode(InternalErrorCodes errorCodes, String errorDetail) {
        this.handleCallback(102472, errorCodes, errorDetail);
    }

    @Override
    public void onResult(String nonce, String jwsResult) {
        // The nonce and JWS string are forwarded in that order, which matches how case 860 reads
        // args[0] and args[1].
        this.handleCallback(63641, nonce, jwsResult);
    }

    @Override
    public void onError(int errorCode, int subErrorCode, String errorMessage) {
        this.handleCallback(71169, errorCode, subErrorCode, errorMessage);
    }


}
