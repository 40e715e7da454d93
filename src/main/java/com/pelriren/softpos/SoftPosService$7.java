/*
 * Fetches receipt data for one transaction for SoftPosService on a Runnable. run() passes a fixed
 * key to handle. Its branch 995 reports E120 to the receipt data listener when
 * SoftPosService.access$100 returns false. Otherwise it calls getReceiptData on the object from
 * access$400 with the transaction id, the transaction MTI and a SoftPosService$7$1 that converts
 * the result. An exception while starting the request is logged and reported as E100 with its
 * localized message.
 */
package com.pelriren.softpos;

import com.pelriren.softpos.interfaces.ReceiptDataListener;
import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.results.SoftPosError;
import com.pelriren.softpos.utils.InternalErrorCodes;

import orion.acquila.libra.support.PcgRandom;

class SoftPosService$7 implements Runnable
{
    final SoftPosService this$0 ;
    /**
     * Both strings go to getReceiptData as given; nothing here checks them for null or empty.
     */
    final String val$transactionId ;
    final String val$transactionMti ;
    final ReceiptDataListener val$receiptDataListener ;

    // The key passed in selects the branch to run.
    private Object handle(final int n, final Object... array) {
        switch (n % (PcgRandom.nextInt() ^ 0xEAEA77F8)) {
            case 995: {
                try {
                    if (!SoftPosService.access$100(this.this$0)) {
                        final SoftPosError onGetReceiptDataError = new SoftPosError();
                        onGetReceiptDataError.setErrorCode(InternalErrorCodes.E120);
                        this.val$receiptDataListener.onGetReceiptDataError(onGetReceiptDataError);
                    }
                    else {
                        // The result arrives through SoftPosService$7$1, which builds the receipt
                        // map or the error for the same listener.
                        SoftPosService.access$400(this.this$0).getReceiptData(this.val$transactionId, this.val$transactionMti, new SoftPosService$7$1(this));
                    }
                    break;
                }
                catch (Exception ex) {
                    SoftPosLogger.logStackTrace(ex, false);
                    final SoftPosError onGetReceiptDataError2 = new SoftPosError();
                    onGetReceiptDataError2.setErrorCode(InternalErrorCodes.E100);
                    onGetReceiptDataError2.setInternalErrorMessage(ex.getLocalizedMessage());
                    this.val$receiptDataListener.onGetReceiptDataError(onGetReceiptDataError2);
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
        this.handle(97013, new Object[0]);
    }

    /**
     * The parameter order differs from the field order: listener first, then transaction id and
     * MTI.
     */
    SoftPosService$7(final SoftPosService this$0, final ReceiptDataListener val$receiptDataListener, final String val$transactionId, final String val$transactionMti) {
        this.this$0 = this$0;
        this.val$receiptDataListener = val$receiptDataListener;
        this.val$transactionId = val$transactionId;
        this.val$transactionMti = val$transactionMti;
    }
}
