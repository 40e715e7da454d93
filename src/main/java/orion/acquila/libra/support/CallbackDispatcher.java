/*
 * Turns the ResultListener2 callbacks into work for a TerminalRegistrar. Each public, private or
 * static entry passes an operation code and its arguments to dispatchCase or dispatchStatic. These
 * pick a case from the remainder of that code divided by PcgRandom.nextInt() xored with a fixed
 * constant. Posting cases wrap the arguments in a task handed to TerminalRegistrar.postTask, and
 * delivering cases call the registrar's callback at once. The static deliver methods reach the
 * private forwarders through dispatchStatic.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.utils.InternalErrorCodes;

public class CallbackDispatcher implements ResultListener2 {

    /**
     * Every case uses this registrar's callback and task queue; it is set once in the constructor.
     */
    final TerminalRegistrar owner;

    CallbackDispatcher(final TerminalRegistrar owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(final Object result) {
        // The result goes in os[0], the layout case 546 reads; that case posts a CompletionTask
        // and does not pass the result on.
        dispatchCase(101488, result);
    }

    @Override
    public void onInternalError(final InternalErrorCodes errorCodes, final String errorDetail) {
        // Two arguments, error codes then detail, the layout that cases 6 and 299 read.
        dispatchCase(102472, errorCodes, errorDetail);
    }

    @Override
    public void onErrorCode(final int errorCode, final int subErrorCode, final String errorMessage) {
        // Three arguments in the order code, sub-code, message, as cases 5 and 1002 read them; the
        // ints are boxed into the array.
        dispatchCase(2233, errorCode, subErrorCode, errorMessage);
    }

    private void forwardError(final InternalErrorCodes errorCodes, final String errorDetail) {
        dispatchCase(12316, errorCodes, errorDetail);
    }

    private void forwardErrorCode(final int errorCode, final int subErrorCode, final String errorMessage) {
        dispatchCase(16008, errorCode, subErrorCode, errorMessage);
    }

    private void onSuccess() {
        dispatchCase(25858);
    }

    /**
     * Static, so a task that holds only a dispatcher reference can deliver on it; the dispatcher
     * goes first in the array, where dispatchStatic's cases read it as os[0].
     */
    public static void deliverError(final CallbackDispatcher dispatcher, final InternalErrorCodes errorCode, final String message) {
        dispatchStatic(93557, dispatcher, errorCode, message);
    }

    public static void deliverErrorCode(final CallbackDispatcher dispatcher, final int errorCode, final int subErrorCode, final String message) {
        dispatchStatic(65245, dispatcher, errorCode, subErrorCode, message);
    }

    public static void deliverSuccess(final CallbackDispatcher dispatcher) {
        dispatchStatic(75094, dispatcher);
    }

    /**
     * Each case casts os[0] to CallbackDispatcher and calls one private forwarder, unboxing
     * Integer arguments on the way. Any other remainder returns null and does nothing.
     */
    public static Object dispatchStatic(int i, Object... os) {
        switch (i % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            case 1:
                ((CallbackDispatcher) os[0]).forwardError((InternalErrorCodes) os[1], (String) os[2]);
                return null;
            case 2:
                ((CallbackDispatcher) os[0]).forwardErrorCode((Integer) os[1], (Integer) os[2], (String) os[3]);
                return null;
            case 3:
                ((CallbackDispatcher) os[0]).onSuccess();
                return null;
            default:
                return null;
        }
    }

    public Object dispatch(int i, Object... os) {
        return dispatchCase(i, os);
    }

    // Callbacks arriving through the listener are posted to the registrar; the posted tasks deliver them.
    private Object dispatchCase(int i, Object... os) {
        // Cases 5, 6 and 7 call the registrar's callback straight away; case 7 completes it with a
        // null value and ResultKind.SUCCESS. Cases 299, 546 and 1002 only post a task, so the
        // callback waits for that task's own run. The casts rely on the argument layouts the
        // callers above build.
        switch (i % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            case 5:
                final int errorCode = (Integer) os[0];
                final int subErrorCode = (Integer) os[1];
                final String errorMessage = (String) os[2];
                TerminalRegistrar.getCallback(this.owner).onErrorCode(errorCode, subErrorCode, errorMessage);
                return null;
            case 6:
                final InternalErrorCodes errorCodes = (InternalErrorCodes) os[0];
                final String errorDetail = (String) os[1];
                TerminalRegistrar.getCallback(this.owner).onInternalError(errorCodes, errorDetail);
                return null;
            case 7:
                TerminalRegistrar.getCallback(this.owner).completeWithKind(null, ResultKind.SUCCESS);
                return null;
            case 299:
                final InternalErrorCodes postedErrorCodes = (InternalErrorCodes) os[0];
                final String postedErrorDetail = (String) os[1];
                TerminalRegistrar.postTask(this.owner, new ErrorReportTask3(this, postedErrorCodes, postedErrorDetail));
                return null;
            case 546:
                final Object result = os[0];
                TerminalRegistrar.postTask(this.owner, new CompletionTask(this));
                return null;
            case 1002:
                final int postedErrorCode = (Integer) os[0];
                final int postedSubErrorCode = (Integer) os[1];
                final String postedErrorMessage = (String) os[2];
                TerminalRegistrar.postTask(this.owner, new ErrorNotifyTask(this, postedErrorCode, postedSubErrorCode, postedErrorMessage));
                return null;
            default:
                return null;
        }
    }

    public static void notifySuccess(CallbackDispatcher a0) {
    }

    public static Object reportError(CallbackDispatcher a0, InternalErrorCodes a1, String a2) {
        return null;
    }


}
