/*
 * Adapts ResultListener callbacks from a NetworkClient registration flow into calls on a
 * RegisterListener. Each callback forwards a fixed selector and its arguments to handleOperation,
 * which reduces the selector modulo a PcgRandom-derived value and switches on the remainder. One
 * branch acts on a ResultKind, one builds a SoftPosError from a server code pair, and one builds
 * it from a local InternalErrorCodes value. The ResultKind branch drives NetworkClient's static
 * helpers for keep-alive, flow start, retry, failure and stop, and shares registration state
 * through the static NetworkClient.registering flag.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.interfaces.RegisterListener;
import com.pelriren.softpos.results.SoftPosError;
import com.pelriren.softpos.utils.InternalErrorCodes;

public class RegisterHandler implements ResultListener {

    /**
     * The NetworkClient whose registration this handler reports on; it is passed to each
     * NetworkClient static helper.
     */
    final NetworkClient owner;
    final TerminalActivation terminalProperty;
    final RegisterListener registerListener;

    RegisterHandler(NetworkClient owner, TerminalActivation terminalProperty, RegisterListener registerListener) {
        this.owner = owner;
        this.terminalProperty = terminalProperty;
        this.registerListener = registerListener;
    }

    // The selector is reduced to an operation code before dispatching.
    private Object handleOperation(int encoded, Object... vals) {
        int operation = encoded % (PcgRandom.nextInt() ^ 0xeaea77f8);
        switch (operation) {
            case 91:
                Object result = vals[0];
                ResultKind kind = (ResultKind) vals[1];
                switch (kind) {
                    case SUCCESS:
                        this.registerListener.onRegisterSuccess();
                        // Releases the PIN session only while the owner is still registering and
                        // the session manager is initialized; a success outside that state leaves
                        // the PIN untouched.
                        if (NetworkClient.isRegistering(this.owner) && PinSessionManager.getInstance().isInitialized()) {
                            PinSessionManager.getInstance().releasePin();
                        }
                        return null;
                    case KEEP_ALIVE:
                        // Sets the static registering flag before starting keep-alive; because it
                        // is static, it is shared across NetworkClient instances.
                        NetworkClient.registering = true;
                        NetworkClient.startKeepAlive(this.owner);
                        return null;
                    case START_FLOW:
                        NetworkClient.startFlow(this.owner, this.terminalProperty, NetworkClient.getExecutor(this.owner));
                        return null;
                    case RETRY:
                        if (NetworkClient.isRegistering(this.owner)) {
                            NetworkClient.retryRegistration(this.owner);
                            return null;
                        }
                        // When the owner is no longer registering, a retry is treated as success
                        // and re-enters onResult, which sends the SUCCESS path through the
                        // dispatcher again.
                        this.onResult(null, ResultKind.SUCCESS);
                        return null;
                    case FAILURE:
                        NetworkClient.reportFailure(this.owner);
                        return null;
                    case STOP:
                        // STOP falls out of the inner switch to the shared return null, and an
                        // unlisted kind does the same.
                        NetworkClient.stopWorker(this.owner);
                }
                return null;
            case 1002:
                // Expects an Integer code, an Integer sub-code and a String description in that
                // order, as onFailure passes them. ResponseErrorParser maps the pair to the public
                // error code, while the raw values are kept as internal fields.
                int internalCode = (Integer) vals[0];
                int internalSubCode = (Integer) vals[1];
                String description = (String) vals[2];
                SoftPosError responseError = new SoftPosError();
                responseError.setErrorCode(ResponseErrorParser.toErrorCode(internalCode, internalSubCode));
                responseError.setInternalErrorCode(internalCode);
                responseError.setInternalErrorSubCode(internalSubCode);
                responseError.setInternalErrorMessage(description);
                this.registerListener.onRegisterError(responseError);
                return null;
            case 299:
                InternalErrorCodes errorCode = (InternalErrorCodes) vals[0];
                String errorReason = (String) vals[1];
                // Local errors carry only the code and message; the internal code and sub-code are
                // left unset.
                SoftPosError localError = new SoftPosError();
                localError.setErrorCode(errorCode);
                localError.setInternalErrorMessage(errorReason);
                this.registerListener.onRegisterError(localError);
                return null;
        }
        return null;
    }

    @Override
    public void onResult(Object result, ResultKind kind) {
        this.handleOperation(69027, result, kind);
    }

    @Override
    public void onError(InternalErrorCodes errorCode, String message) {
        this.handleOperation(69235, errorCode, message);
    }

    public Object dispatch(int selector, Object... args) {
        return this.handleOperation(selector, args);
    }

    @Override
    public void onFailure(int errorCode, int subErrorCode, String errorMessage) {
        this.handleOperation(28084, errorCode, subErrorCode, errorMessage);
    }

    public static int FAILURE = nextState();
    public static int KEEP_ALIVE = nextState();
    public static int RETRY = nextState();
    public static int START_FLOW = nextState();
    public static int STOP = nextState();
    public static int SUCCESS = nextState();

    private static int seedState = 0x1e6c8da7;

    /* Steps the class's xorshift state. */
    private static int nextState() {
        // Applies the shifts 13 left, 17 unsigned right and 5 left, each XORed back into x; a zero
        // state stays zero because every step only XORs shifted copies of x.
        int x = seedState;
        x ^= x << 13;
        x ^= x >>> 17;
        x ^= x << 5;
        seedState = x;
        return x;
    }


}
