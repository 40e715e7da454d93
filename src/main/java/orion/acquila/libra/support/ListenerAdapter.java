/*
 * Adapts ErrorCallback events onto a ResultListener2 and a PinSessionManager. Each callback passes
 * a fixed opcode to dispatchCallback, which reduces it modulo a PcgRandom-derived value. A
 * remainder of 71, 299 or 1002 selects result, failure or status handling, and any other remainder
 * returns null without doing anything. Results branch on ErrorContext: COMPLETE reports success
 * with null, while KEY_RESPONSE and APP_VERSION hand the data to the owner through static
 * accessors.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.utils.InternalErrorCodes;

public class ListenerAdapter implements ErrorCallback {
    final PinSessionManager owner;

    final ResultListener2 listener;

    ListenerAdapter(final PinSessionManager owner, final ResultListener2 listener) {
        this.owner = owner;
        this.listener = listener;
    }

    private Object dispatchCallback(int opcode, Object... args) {
        switch (opcode % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            case 71: {
                Object data = args[0];
                ErrorContext type = (ErrorContext) args[1];
                // A null ErrorContext makes this switch throw NullPointerException. Unlisted
                // constants fall to the empty default.
                switch (type) {
                    case COMPLETE: {
                        listener.onSuccess(null);
                        break;
                    }
                    case KEY_RESPONSE: {
                        PinSessionManager.access$49100(owner, (KeyResponse) data);
                        break;
                    }
                    case APP_VERSION: {
                        PinSessionManager.access$49800(owner, (String) data);
                        break;
                    }
                    default:
                }
                break;
            }
            case 299: {
                // The casts assume the argument order used by onError. A mismatched call from
                // invokeCallback throws ClassCastException.
                InternalErrorCodes code = (InternalErrorCodes) args[0];
                String msg = (String) args[1];
                listener.onFailure(code, msg);
                break;
            }
            case 1002: {
                int a = (Integer) args[0];
                int b = (Integer) args[1];
                String info = (String) args[2];
                listener.onErrorCode(a, b, info);
                break;
            }
            default:
        }
        return null;
    }

    @Override
    public void onResult(Object param, ErrorContext pinOperationTypes) {
        dispatchCallback(59159, param, pinOperationTypes);
    }

    @Override
    public void onError(InternalErrorCodes errorCodes, String errorDetail) {
        dispatchCallback(74159, errorCodes, errorDetail);
    }

    public Object invokeCallback(int opcode, Object... args) {
        return dispatchCallback(opcode, args);
    }

    @Override
    public void onStatus(int errorCode, int subErrorCode, String errorMessage) {
        dispatchCallback(41625, errorCode, subErrorCode, errorMessage);
    }

    /**
     * Static initializers run in textual order, so these three calls run before seedState receives
     * 0x705d5f7 and start from its default of 0. Xorshift maps 0 to 0, so each of these fields is
     * 0.
     */
    public static int APP_VERSION = nextState();
    public static int COMPLETE = nextState();
    public static int KEY_RESPONSE = nextState();

    private static int seedState = 0x705d5f7;

    /* Steps the class's xorshift state. */
    private static int nextState() {
        int x = seedState;
        x ^= x << 13;
        x ^= x >>> 17;
        x ^= x << 5;
        seedState = x;
        return x;
    }


}
