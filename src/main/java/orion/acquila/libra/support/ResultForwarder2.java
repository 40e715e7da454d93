/*
 * Adapts ResultListener2 callbacks for a TerminalRegistrar. Success and both error kinds are not
 * forwarded at once: each is wrapped in a task that holds this forwarder and is handed to
 * TerminalRegistrar.postTask. The static helpers give other package code a way to call the private
 * methods that finally deliver completion, internal errors or service errors to the registrar's
 * listener.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.utils.InternalErrorCodes;

public class ResultForwarder2 implements ResultListener2 {

    final TerminalRegistrar outer;

    ResultForwarder2(TerminalRegistrar outer) {
        this.outer = outer;
    }

    @Override
    public void onSuccess(Object responseObject) {
        // The response object is dropped here; only the posted ServiceLoader receives this
        // forwarder.
        TerminalRegistrar.postTask(outer, new ServiceLoader(this));
    }

    private void complete() {
        // Completion carries a null payload, so the listener gets no response data on success.
        TerminalRegistrar.getListener(outer).onFinished(null, ResultKind.COMPLETE);
    }

    public static void notifySuccess(ResultForwarder2 forwarder) {
        forwarder.complete();
    }

    private void failWith(InternalErrorCodes errorCode, String errorMessage) {
        TerminalRegistrar.getListener(outer).onInternalError(errorCode, errorMessage);
    }

    public static void reportError(ResultForwarder2 forwarder, InternalErrorCodes errorCode, String errorMessage) {
        forwarder.failWith(errorCode, errorMessage);
    }

    private void failWithCode(int stateCode, int subStateCode, String errorMessage) {
        TerminalRegistrar.getListener(outer).onServiceError(stateCode, subStateCode, errorMessage);
    }

    @Override
    public void onServiceError(int stateCode, int subStateCode, String errorMessage) {
        // The codes and message are captured in the posted task instead of going to the listener
        // directly.
        TerminalRegistrar.postTask(outer, new HostErrorTask(this, stateCode, subStateCode, errorMessage));
    }

    public static void reportFailure(ResultForwarder2 forwarder, int stateCode, int subStateCode, String errorMessage) {
        forwarder.failWithCode(stateCode, subStateCode, errorMessage);
    }

    @Override
    public void onInternalError(InternalErrorCodes errorCode, String errorMessage) {
        TerminalRegistrar.postTask(outer, new ServiceErrorTask(this, errorCode, errorMessage));
    }

}
