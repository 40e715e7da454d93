/*
 * Runs a settlement request for the captured merchant and terminal IDs and reports the outcome to
 * a SettleListener. run() goes through dispatchRun, which acts only when the code's remainder
 * against (PcgRandom.nextInt() ^ 0xeaea77f8) is 995. It logs a decoded message, then calls settle
 * with a SoftPosService$11$1 adapter on the object from access$400. If access$100 returns false it
 * reports E120 instead. Any Exception along the way is logged and reported as E100 with its
 * localized message.
 */
package com.pelriren.softpos;

import com.pelriren.softpos.interfaces.SettleListener;
import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.results.SoftPosError;
import com.pelriren.softpos.utils.InternalErrorCodes;

import orion.acquila.libra.support.PcgRandom;
import orion.acquila.libra.support.SessionController;

class SoftPosService$11 implements Runnable {
    final SettleListener val$settlementListener;
    final String val$merchantId;
    final String val$terminalId;
    final SoftPosService this$0;

    SoftPosService$11(SoftPosService softPosService, SettleListener settleListener, String merchantId, String terminalId) {
        this.this$0 = softPosService;
        this.val$settlementListener = settleListener;
        this.val$merchantId = merchantId;
        this.val$terminalId = terminalId;
    }

    private Object dispatchRun(int i, Object... args) {
        if (i % (PcgRandom.nextInt() ^ 0xeaea77f8) == 995) {
            Exception failure;
            // The labelled block lets both try blocks share one error path: break handling jumps
            // straight to the reporting code, and the normal path returns inside the second try so
            // it never reaches that code.
            handling: {
                String simpleName;
                try {
                    simpleName = getClass().getSimpleName();
                } catch (Exception e) {
                    failure = e;
                    break handling;
                }
                String message = SessionController.decode("", (short) (PcgRandom.nextInt() ^ 23447), (short) (PcgRandom.nextInt() ^ 24489));
                try {
                    SoftPosLogger.i(simpleName, message);
                    // The settle call is asynchronous from this method's view: its outcome reaches
                    // the listener only through the SoftPosService$11$1 adapter.
                    if (SoftPosService.access$100(this.this$0)) {
                        SoftPosService.access$400(this.this$0).settle(this.val$merchantId, this.val$terminalId, new SoftPosService$11$1(this));
                    } else {
                        SoftPosError softPosError = new SoftPosError();
                        softPosError.setErrorCode(InternalErrorCodes.E120);
                        this.val$settlementListener.onError(softPosError);
                    }
                    return null;
                } catch (Exception e) {
                    failure = e;
                }
            }
            SoftPosLogger.logStackTrace(failure, false);
            SoftPosError softPosError2 = new SoftPosError();
            softPosError2.setErrorCode(InternalErrorCodes.E100);
            softPosError2.setInternalErrorMessage(failure.getLocalizedMessage());
            this.val$settlementListener.onError(softPosError2);
        }
        return null;
    }

    public Object dispatch(int i, Object... args) {
        return dispatchRun(i, args);
    }

    @Override // java.lang.Runnable
    public void run() {
        dispatchRun(12074, new Object[0]);
    }


    public String getSimpleName() {
        return "";
    }
}
