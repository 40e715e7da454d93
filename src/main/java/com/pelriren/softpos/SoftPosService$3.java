/*
 * Runs SoftPosService initialization on a Runnable: run() passes a fixed key to handle, whose
 * branch 995 calls initialize on the object from SoftPosService.access$300 with a
 * SoftPosService$3$1 built around this task and the stored custom update listener. An exception
 * from that call is logged with its stack trace and delivered to the initialize listener as a
 * SoftPosError with code E100 and the exception's localized message.
 */
package com.pelriren.softpos;

import com.pelriren.softpos.interfaces.CustomUpdateListener;
import com.pelriren.softpos.interfaces.InitializeListener;
import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.results.SoftPosError;
import com.pelriren.softpos.utils.InternalErrorCodes;

import orion.acquila.libra.support.PcgRandom;

class SoftPosService$3 implements Runnable
{
    /**
     * Outer service and the two listeners captured when the task is built; the constructor sets
     * all three and nothing changes them afterwards.
     */
    final SoftPosService this$0 ;
    final InitializeListener val$initializeListener ;
    final CustomUpdateListener val$customUpdateListener ;

    // The key passed in selects the branch to run.
    private Object handle(final int n, final Object... array) {
        // The divisor is PcgRandom.nextInt() XORed with a fixed mask, so the case is chosen at
        // call time; a remainder that matches no case runs nothing and returns null.
        switch (n % (PcgRandom.nextInt() ^ 0xEAEA77F8)) {
            case 995: {
                try {
                    SoftPosService.access$300(this.this$0).initialize(new SoftPosService$3$1(this), this.val$customUpdateListener);
                    break;
                }
                catch (Exception ex) {
                    // The exception is reported through the listener instead of propagating, so
                    // whoever runs this task never sees it.
                    SoftPosLogger.logStackTrace(ex, false);
                    final SoftPosError onInitializeError = new SoftPosError();
                    onInitializeError.setErrorCode(InternalErrorCodes.E100);
                    onInitializeError.setInternalErrorMessage(ex.getLocalizedMessage());
                    this.val$initializeListener.onInitializeError(onInitializeError);
                    break;
                }
            }
        }
        return null;
    }

    public Object dispatch(final int n, final Object... array) {
        return this.handle(n, array);
    }

    @Override
    public void run() {
        this.handle(25615, new Object[0]);
    }

    SoftPosService$3(final SoftPosService this$0, final InitializeListener val$initializeListener, final CustomUpdateListener val$customUpdateListener) {
        this.this$0 = this$0;
        this.val$initializeListener = val$initializeListener;
        this.val$customUpdateListener = val$customUpdateListener;
    }
}
