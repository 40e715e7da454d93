/*
 * A ResultListener2 that delivers outcomes through the listener and helpers of an outer
 * TerminalRegistrar. Every public method calls one of two selector dispatchers, and each
 * dispatcher reduces its selector modulo PcgRandom.nextInt() XOR a constant before switching on
 * the remainder. The static dispatcher reads args[0] as the relay and hands the rest to private
 * handlers, which pass them on to the instance dispatcher. In the instance dispatcher, some
 * branches call the listener directly, while others reset NetworkClient and post a notifier
 * through TerminalRegistrar.post. A remainder with no matching case does nothing.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.utils.InternalErrorCodes;

public class ResultRelay implements ResultListener2 {

    /**
     * Every branch reaches its listener, attestation or post helper through this field.
     */
    final TerminalRegistrar outer;

    ResultRelay(final TerminalRegistrar outer) {
        this.outer = outer;
    }

    /**
     * Fixed selector that sends the result into the static dispatcher.
     */
    public static void relayResult(ResultRelay relay, Object result) {
        dispatchStatic(108330, relay, result);
    }

    private Object dispatchInstance(int selector, Object... args) {
        int selectorValue = selector;
        selectorValue %= PcgRandom.nextInt()
                ^ 0xeaea77f8;
        // A remainder with no case falls through, and the method returns null having done nothing.
        switch (selectorValue) {
            case 5:
                // args must be int, int, String in this order, or the casts throw.
                int viewBitmap = (int) args[0];
                int graphicCode = (int) args[1];
                String animationName3 = (String) args[2];
                TerminalRegistrar.getListener(outer).onFailure(viewBitmap, graphicCode, animationName3);
                break;
            case 6:
                InternalErrorCodes screenMetricsErrorCode = (InternalErrorCodes) args[0];
                String fontColor3 = (String) args[1];
                TerminalRegistrar.getListener(outer).onError(screenMetricsErrorCode, fontColor3);
                break;
            case 7:
                Object view = args[0];
                // The result is tagged with ResultKind.RESULT before it goes to the listener.
                TerminalRegistrar.getListener(outer).onResult(view, ResultKind.RESULT);
                break;
            case 299:
                screenMetricsErrorCode = (InternalErrorCodes) args[0];
                fontColor3 = (String) args[1];
                // NetworkClient is reset before the ErrorNotifier, which wraps this relay, the
                // code and the message, is posted.
                NetworkClient.reset();
                TerminalRegistrar.post(outer, new ErrorNotifier(this, screenMetricsErrorCode, fontColor3));
                break;
            case 546:
                view = args[0];
                NetworkClient.reset();
                // The certificate check runs after the reset and before the ResultNotifier is
                // posted.
                TerminalRegistrar.getAttestation(outer).checkValidCertificates();
                TerminalRegistrar.post(outer, new ResultNotifier(this, view));
                break;
            case 1002:
                viewBitmap = (int) args[0];
                graphicCode = (int) args[1];
                animationName3 = (String) args[2];
                NetworkClient.reset();
                // Posts the three failure values wrapped in an ErrorCodeNotifier rather than
                // calling the listener directly.
                TerminalRegistrar.post(outer, new ErrorCodeNotifier(this, viewBitmap, graphicCode, animationName3));
                break;
        }
        return null;
    }

    public static void relayError(ResultRelay relay, InternalErrorCodes errorCode, String message) {
        dispatchStatic(25852, relay, errorCode, message);
    }

    private void reportErrorCode(int errorCode, int subErrorCode, String message) {
        dispatchInstance(16008, errorCode, subErrorCode, message);
    }

    public static Object dispatchStatic(int selector, Object... args) {
        int selectorValue = selector;
        selectorValue %= PcgRandom.nextInt()
                ^ 0xeaea77f8;
        // args[0] is always the relay, so the payload starts at args[1], one position later than
        // in the instance cases.
        switch (selectorValue) {
            case 3:
                int screenMetricsWidth = (int) args[1];
                int screenMetricsHeight = (int) args[2];
                String fontFace = (String) args[3];
                ((ResultRelay) args[0]).reportErrorCode(screenMetricsWidth, screenMetricsHeight, fontFace);
                break;
            case 2:
                Object view = args[1];
                ((ResultRelay) args[0]).handleResult(view);
                break;
            case 1:
                InternalErrorCodes screenMetricsErrorCode = (InternalErrorCodes) args[1];
                String fontName1 = (String) args[2];
                ((ResultRelay) args[0]).handleError(screenMetricsErrorCode, fontName1);
                break;
        }
        return null;
    }

    public static void relayErrorCode(ResultRelay relay, int errorCode, int subErrorCode, String message) {
        // Fixed selector used for the three-value failure form.
        dispatchStatic(25854, relay, errorCode, subErrorCode, message);
    }

    private void handleResult(Object view) {
        dispatchInstance(36937, view);
    }

    private void handleError(InternalErrorCodes errorCode, String message) {
        dispatchInstance(29550, errorCode, message);
    }

    @Override
    public void onError(InternalErrorCodes errorCodes, String errorDetail) {
        dispatchInstance(117244, errorCodes, errorDetail);
    }

    @Override
    public void onResult(Object result) {
        dispatchInstance(95333, result);
    }

    public Object dispatch(int selector, Object... args) {
        return dispatchInstance(selector, args);
    }

    @Override
    public void onFailure(int errorCode, int subErrorCode, String errorMessage) {
        dispatchInstance(57628, errorCode, subErrorCode, errorMessage);
    }


}
