/*
 * Turns an error returned by the host service into a recovery step. resolveState classifies the
 * error against a table of subcode and code pairs. submit then calls the matching HostGateway
 * method, or the pin-session manager, with a bridge that wraps the caller's listener. The
 * classification remembers the last state in the state field, so a second identical error in a row
 * is reported as ERROR instead of repeating the same recovery. Both public entry points go through
 * execute, whose selector is reduced modulo a value from PcgRandom.nextInt().
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.utils.InternalErrorCodes;

import java.util.List;

public class OnlineResponseHandler {
    /**
     * Holds the last state that resolveState chose. It is package-visible and shared across calls
     * on this instance.
     */
    CallState state;
    private final HostGateway service;

    public OnlineResponseHandler(HostGateway service) {
        this.service = service;
    }

    private Object execute(int invokeType, Object... args) {

        switch (invokeType % (PcgRandom.nextInt() ^ 0xeaea77f8)) {

            case 1:
                ErrorResponse errorResponse = (ErrorResponse) args[0];
                ErrorType methodID = (ErrorType) args[1];
                List<Object> methodParams = (List<Object>) args[2];
                ResultListener2 n = (ResultListener2) args[3];

                // The branches below pass this bridge, not n, to the recovery call or to the error
                // callback.
                ResultListener2 bridge = new ServiceCallbackBridge(this, methodID, n, methodParams);
                try {

                    switch (resolveState(errorResponse)) {
                        case OPERATION:
                            PinSessionManager.getInstance().setOperationListener(bridge);
                            break;
                        case RESET:
                            service.refreshSession(bridge);
                            break;
                        case FETCH:
                            service.fetchAcquirerConfig(bridge);
                            break;
                        case REFRESH:
                            service.checkPosStatus(bridge);
                            break;
                        case SYNC:
                            service.startCertificateSync(bridge);
                            break;
                        // WAIT makes no call, so neither the bridge nor n receives anything from
                        // this method.
                        case WAIT:
                            break;
                        case ERROR:
                            bridge.onServiceError(errorResponse.getErrorSubCode(), errorResponse.getErrorCode(), errorResponse.getMessage());
                    }
                } catch (Throwable e) {
                    SoftPosLogger.e(getClass().getSimpleName(), e.getLocalizedMessage());
                    bridge.onInternalError(InternalErrorCodes.E100, e.getLocalizedMessage());
                }

                break;

            case 2:
                errorResponse = (ErrorResponse) args[0];

                // Each rule fires only when the current state differs from the one it returns. A
                // first LEVEL_1/slot2 error gives RESET. The same error again, with state already
                // RESET, skips both RESET rules and ends as ERROR.
                if (errorResponse.getErrorSubCode() == AssetLoader.LEVEL_1 && errorResponse.getErrorCode() == SlotTable.slot2 && state != CallState.RESET) {
                    state = CallState.RESET;
                    return CallState.RESET;
                }

                if (errorResponse.getErrorSubCode() == AssetLoader.LEVEL_1 && errorResponse.getErrorCode() == SlotTable.slot3 && state != CallState.RESET) {
                    state = CallState.RESET;
                    return CallState.RESET;
                }

                if (errorResponse.getErrorSubCode() == AssetLoader.LEVEL_9 && errorResponse.getErrorCode() == SlotTable.slot6 && state != CallState.FETCH) {
                    state = CallState.FETCH;
                    return CallState.FETCH;
                }

                if (errorResponse.getErrorSubCode() == AssetLoader.LEVEL_11 && errorResponse.getErrorCode() == SlotTable.slot7 && state != CallState.REFRESH) {
                    state = CallState.REFRESH;
                    return CallState.REFRESH;
                }

                if (errorResponse.getErrorSubCode() == AssetLoader.LEVEL_5 && errorResponse.getErrorCode() == SlotTable.slot7 && state != CallState.OPERATION) {
                    state = CallState.OPERATION;
                    return CallState.OPERATION;
                }

                if (errorResponse.getErrorSubCode() == AssetLoader.LEVEL_9 && errorResponse.getErrorCode() == SlotTable.slot13 && state != CallState.SYNC) {
                    state = CallState.SYNC;
                    return CallState.SYNC;
                }

                if (errorResponse.getErrorSubCode() == AssetLoader.LEVEL_2 && errorResponse.getErrorCode() == SlotTable.slot9 && state != CallState.WAIT) {
                    state = CallState.WAIT;
                    return CallState.WAIT;
                }

                // Unmatched errors and repeats set ERROR, which also clears the guard, so the next
                // matching error starts its recovery again.
                state = CallState.ERROR;
                return CallState.ERROR;
        }
        return null;
    }

    public static Object dispatchStatic(int invokeType, Object... args) {
        // Returns the service of the handler in args[0] only for a remainder of 4; every other
        // selector gets null.
        if (invokeType % (PcgRandom.nextInt() ^ 0xeaea77f8) != 4) {
            return null;
        }
        return ((OnlineResponseHandler) args[0]).service;
    }

    public Object dispatch(int invokeType, Object... args) {
        return execute(invokeType, args);
    }

    public void submit(ErrorResponse serviceError, final ErrorType methodIDType, final List<Object> methodParams, final ResultListener2 n) {
        // The four arguments are passed in the order that case 1 reads them.
        execute(54165, serviceError, methodIDType, methodParams, n);
    }

    public void handleError(ErrorResponse serviceError, ErrorType methodIDType, List<Object> methodParams, ResultListener2 n) {
        submit(serviceError, methodIDType, methodParams, n);
    }

    public CallState resolveState(ErrorResponse serviceError) {
        // Passes the single argument that case 2 reads. The cast yields null if the selector lands
        // on another case.
        return (CallState) execute(52935, serviceError);
    }

    public CallState evaluate(ErrorResponse serviceError) {
        return resolveState(serviceError);
    }

    /**
     * Advanced only by nextState and shared by all instances. Xorshift maps zero to zero, and this
     * start value is nonzero.
     */
    private static int seedState = 0x3b2cc845;

    /* Steps the class's xorshift state. */
    private static int nextState() {
        int x = seedState;
        x ^= x << 13;
        x ^= x >>> 17;
        x ^= x << 5;
        seedState = x;
        return x;
    }


    public String getSimpleName() {
        return "";
    }
}
