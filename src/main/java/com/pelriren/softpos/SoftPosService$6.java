/*
 * Runs the point-of-sale check for SoftPosService on a Runnable. run() passes a fixed key to
 * handle. Its branch 995 reports E120 to the check listener when SoftPosService.access$100 returns
 * false. Otherwise it calls checkPOS on the object from access$400, with a SoftPosService$6$1 that
 * reports the result. An exception thrown while starting the check is logged and reaches the
 * listener as E100 with the exception's localized message.
 */
package com.pelriren.softpos;

import com.pelriren.softpos.interfaces.CheckPOSServiceListener;
import com.pelriren.softpos.interfaces.CustomUpdateListener;
import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.results.SoftPosError;
import com.pelriren.softpos.utils.InternalErrorCodes;

import orion.acquila.libra.support.PcgRandom;

class SoftPosService$6 implements Runnable
{
    final SoftPosService this$0 ;
    final CheckPOSServiceListener val$checkPOSServiceListener ;
    /**
     * May be null; SoftPosService$6$1 checks for that before sending UI updates.
     */
    final CustomUpdateListener val$customUpdateListener ;

    // The key passed in selects the branch to run.
    private Object handle(final int n, final Object... array) {
        switch (n % (PcgRandom.nextInt() ^ 0xEAEA77F8)) {
            case 995: {
                try {
                    // A false result means checkPOS is never called; the listener gets E120 with
                    // no internal message.
                    if (!SoftPosService.access$100(this.this$0)) {
                        final SoftPosError onCheckPOSError = new SoftPosError();
                        onCheckPOSError.setErrorCode(InternalErrorCodes.E120);
                        this.val$checkPOSServiceListener.onCheckPOSError(onCheckPOSError);
                    }
                    else {
                        SoftPosService.access$400(this.this$0).checkPOS(new SoftPosService$6$1(this));
                    }
                    break;
                }
                catch (Exception ex) {
                    SoftPosLogger.logStackTrace(ex, false);
                    final SoftPosError onCheckPOSError2 = new SoftPosError();
                    onCheckPOSError2.setErrorCode(InternalErrorCodes.E100);
                    onCheckPOSError2.setInternalErrorMessage(ex.getLocalizedMessage());
                    this.val$checkPOSServiceListener.onCheckPOSError(onCheckPOSError2);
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
        this.handle(81010, new Object[0]);
    }

    SoftPosService$6(final SoftPosService this$0, final CheckPOSServiceListener val$checkPOSServiceListener, final CustomUpdateListener val$customUpdateListener) {
        this.this$0 = this$0;
        this.val$checkPOSServiceListener = val$checkPOSServiceListener;
        this.val$customUpdateListener = val$customUpdateListener;
    }
}
