/*
 * Receives the result of the point-of-sale check started by SoftPosService$6 and reports it to the
 * check listener captured there. Each of the three ResultListener2 callbacks passes its arguments
 * to handle under a fixed key. Branch 546 reads a success payload, 1002 a response error code pair
 * with a message, and 299 an internal error code with a message. On success, the static flag
 * SoftPosService.isCheckPOSSuccess is set and any CustomUIResponse items go to the custom update
 * listener before onCheckPOSSuccess is called.
 */
package com.pelriren.softpos;

import com.pelriren.softpos.model.response.CustomUIResponse;
import com.pelriren.softpos.results.SoftPosError;
import com.pelriren.softpos.utils.InternalErrorCodes;

import java.util.List;

import orion.acquila.libra.support.PcgRandom;
import orion.acquila.libra.support.ResponseErrorParser;
import orion.acquila.libra.support.ResultListener2;

class SoftPosService$6$1 implements ResultListener2
{
    final SoftPosService$6 this$1 ;

    @Override
    public void onSuccess(final Object o) {
        this.handle(36245, o);
    }

    @Override
    public void onResponseError(final int n, final int n2, final String s) {
        this.handle(23160, n, n2, s);
    }

    @Override
    public void onInternalError(final InternalErrorCodes internalErrorCodes, final String internalErrorMessage) {
        this.handle(56925, internalErrorCodes, internalErrorMessage);
    }

    // The key passed in selects the branch to run.
    private Object handle(final int n, final Object... array) {
        switch (n % (PcgRandom.nextInt() ^ 0xEAEA77F8)) {
            case 546: {
                final Object o = array[0];
                // The flag is set before the list is walked, so it is already true while
                // onUIUpdated runs.
                SoftPosService.isCheckPOSSuccess = true;
                // A payload that is not a List skips UI updates but still reports success; list
                // items of other types are ignored, and so is the whole list when no custom update
                // listener was given.
                if (o instanceof List) {
                    for (final Object next : (List<Object>)o) {
                        if (this.this$1.val$customUpdateListener != null && next instanceof CustomUIResponse) {
                            this.this$1.val$customUpdateListener.onUIUpdated((CustomUIResponse)next);
                        }
                    }
                }
                this.this$1.val$checkPOSServiceListener.onCheckPOSSuccess();
                break;
            }
            case 1002: {
                // Unboxes the ints packed by onResponseError; ResponseErrorParser maps the pair to
                // the public error code, while the raw values are kept as internal code and sub
                // code.
                final int intValue = (Integer) array[0];
                final int intValue2 = (Integer) array[1];
                final String s = (String) array[2];
                final SoftPosError onCheckPOSError = new SoftPosError();
                onCheckPOSError.setErrorCode(ResponseErrorParser.toErrorCode(intValue, intValue2));
                onCheckPOSError.setInternalErrorCode(intValue);
                onCheckPOSError.setInternalErrorSubCode(intValue2);
                onCheckPOSError.setInternalErrorMessage(s);
                this.this$1.val$checkPOSServiceListener.onCheckPOSError(onCheckPOSError);
                break;
            }
            case 299: {
                final InternalErrorCodes internalErrorCodes = (InternalErrorCodes) array[0];
                final String s2 = (String) array[1];
                final SoftPosError onCheckPOSError2 = new SoftPosError();
                // Internal errors carry no sub code; only the error code and message are set.
                onCheckPOSError2.setErrorCode(internalErrorCodes);
                onCheckPOSError2.setInternalErrorMessage(s2);
                this.this$1.val$checkPOSServiceListener.onCheckPOSError(onCheckPOSError2);
                break;
            }
        }
        return null;
    }

    public Object dispatch(final int n, final Object... array) {
        return this.handle(n, array);
    }

    SoftPosService$6$1(final SoftPosService$6 this$1) {
        this.this$1 = this$1;
    }


}
