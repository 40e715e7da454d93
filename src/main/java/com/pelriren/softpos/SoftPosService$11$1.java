/*
 * Turns the ResultListener2 callbacks of a settle call into SettleListener calls on the enclosing
 * runnable's val$settlementListener. All three callbacks route through dispatchSettle, where the
 * code's remainder against (PcgRandom.nextInt() ^ 0xeaea77f8) selects the branch. 299 handles an
 * internal error, 546 a result cast to SettleResponse, and 1002 a failure with numeric codes. Each
 * branch checks the listener for null first, so a missing listener drops the outcome without any
 * report.
 */
package com.pelriren.softpos;

import com.pelriren.softpos.model.response.SettleResponse;
import com.pelriren.softpos.results.SoftPosError;
import com.pelriren.softpos.utils.InternalErrorCodes;

import orion.acquila.libra.support.PcgRandom;
import orion.acquila.libra.support.ResultListener2;

class SoftPosService$11$1 implements ResultListener2 {
    final SoftPosService$11 this$1;

    SoftPosService$11$1(SoftPosService$11 softPosService$11) {
        this.this$1 = softPosService$11;
    }

    private Object dispatchSettle(int i, Object... args) {
        int selector = i % (PcgRandom.nextInt() ^ 0xeaea77f8);
        if (selector == 299) {
            InternalErrorCodes internalErrorCodes = (InternalErrorCodes) args[0];
            String errorDetail = (String) args[1];
            if (this.this$1.val$settlementListener != null) {
                this.this$1.val$settlementListener.onError(new SoftPosError(internalErrorCodes));
            }
        } else if (selector == 546) {
            Object result = args[0];
            if (this.this$1.val$settlementListener != null) {
                this.this$1.val$settlementListener.onSuccess((SettleResponse) result);
            }
        } else if (selector == 1002) {
            int errorCode = ((Integer) args[0]).intValue();
            int subErrorCode = ((Integer) args[1]).intValue();
            String errorMessage = (String) args[2];
            if (this.this$1.val$settlementListener != null) {
                SoftPosError softPosError = new SoftPosError();
                // Lower-layer failures all surface as E104, while the raw code, sub-code and
                // message are copied into the internal fields.
                softPosError.setErrorCode(InternalErrorCodes.E104);
                softPosError.setInternalErrorCode(errorCode);
                softPosError.setInternalErrorSubCode(subErrorCode);
                softPosError.setInternalErrorMessage(errorMessage);
                this.this$1.val$settlementListener.onError(softPosError);
            }
        }
        return null;
    }

    @Override
    public void onInternalError(InternalErrorCodes internalErrorCodes, String errorDetail) {
        dispatchSettle(53232, internalErrorCodes, errorDetail);
    }

    @Override
    public void onResult(Object result) {
        // The result is passed along as is and cast to SettleResponse only in the 546 branch.
        dispatchSettle(30090, result);
    }

    public Object dispatch(int i, Object... args) {
        return dispatchSettle(i, args);
    }

    @Override
    public void onFailure(int errorCode, int subErrorCode, String errorMessage) {
        dispatchSettle(40394, Integer.valueOf(errorCode), Integer.valueOf(subErrorCode), errorMessage);
    }


}
