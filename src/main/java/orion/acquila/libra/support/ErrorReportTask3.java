/*
 * Captures a dispatcher, an error code and a message in a Runnable whose only work is one
 * CallbackDispatcher.reportError call, reached through runTask from run or dispatch.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.utils.InternalErrorCodes;

public final class ErrorReportTask3 implements Runnable {
    public final CallbackDispatcher task;
    public final InternalErrorCodes error;
    public final String message;

    public ErrorReportTask3(CallbackDispatcher task, InternalErrorCodes error, String message) {
        super();
        this.task = task;
        this.error = error;
        this.message = message;
    }

    private Object runTask(int callType, Object... params) {
        // Only a remainder of 995, modulo a value derived from PcgRandom.nextInt(), reaches
        // reportError. Any other selector returns null and makes no call.
        switch (callType % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            case 995:
                CallbackDispatcher.reportError(task, error, message);
                return null;
        }
        return null;
    }

    public Object dispatch(int invokeType, Object... args) {
        return runTask(invokeType, args);
    }

    @Override
    public final void run() {
        runTask(67469);
    }
}
