/*
 * Reports the outcome of a custom request to the custom request listener held by SoftPosService$8.
 * The three ResultListener2 callbacks pass their arguments to handle under fixed keys. Branch 546
 * handles a success payload, 1002 a response error triple and 299 an internal error pair. On
 * success, the listener gets the response object captured at construction, not the object passed
 * to onSuccess.
 */
package com.pelriren.softpos;

import com.pelriren.softpos.results.SoftPosError;
import com.pelriren.softpos.utils.InternalErrorCodes;

import orion.acquila.libra.support.PcgRandom;
import orion.acquila.libra.support.ResponseErrorParser;
import orion.acquila.libra.support.ResultListener2;

class SoftPosService$8$1 implements ResultListener2
{
    final SoftPosService$8 this$1 ;
    /**
     * Object handed to onGetCustomResponse on success; set once by the constructor.
     */
    final Object val$response ;

    @Override
    public void onSuccess(final Object o) {
        this.handle(23935, o);
    }

    @Override
    public void onResponseError(final int n, final int n2, final String s) {
        this.handle(30546, n, n2, s);
    }

    @Override
    public void onInternalError(final InternalErrorCodes internalErrorCodes, final String s) {
        this.handle(65542, internalErrorCodes, s);
    }

    // The key passed in selects the branch to run.
    private Object handle(final int n, final Object... array) {
        switch (n % (PcgRandom.nextInt() ^ 0xEAEA77F8)) {
            case 546: {
                final Object o = array[0];
                this.this$1.val$customRequestListener.onGetCustomResponse(this.val$response);
                break;
            }
            case 1002: {
                final int intValue = (Integer) array[0];
                final int intValue2 = (Integer) array[1];
                final String s2 = (String) array[2];
                final SoftPosError softPosError = new SoftPosError();
                // Only the code mapped by ResponseErrorParser is set here; the raw code pair and
                // message are not stored on this error.
                softPosError.setErrorCode(ResponseErrorParser.toErrorCode(intValue, intValue2));
                this.this$1.val$customRequestListener.onCustomRequestError(softPosError);
                break;
            }
            case 299: {
                final InternalErrorCodes internalErrorCodes = (InternalErrorCodes) array[0];
                final String s3 = (String) array[1];
                final SoftPosError softPosError2 = new SoftPosError();
                // Internal errors keep both the error code and the message.
                softPosError2.setErrorCode(internalErrorCodes);
                softPosError2.setInternalErrorMessage(s3);
                this.this$1.val$customRequestListener.onCustomRequestError(softPosError2);
                break;
            }
        }
        return null;
    }

    public Object dispatch(final int n, final Object... array) {
        return this.handle(n, array);
    }

    SoftPosService$8$1(final SoftPosService$8 this$1, final Object val$response) {
        this.this$1 = this$1;
        this.val$response = val$response;
    }


}
