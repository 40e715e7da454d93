/*
 * Adapts an UnregisterListener to a ResultListener2: success becomes onResult(null), and an error
 * becomes onFailure with the SoftPosError's code and message. Both callbacks go through
 * dispatchUnregister, which picks a branch from the code's remainder against (PcgRandom.nextInt()
 * ^ 0xeaea77f8). 855 means success, 854 means error, and any other value does nothing.
 */
package com.pelriren.softpos;

import com.pelriren.softpos.interfaces.UnregisterListener;
import com.pelriren.softpos.results.SoftPosError;

import orion.acquila.libra.support.PcgRandom;
import orion.acquila.libra.support.ResultListener2;

class SoftPosService$10 implements UnregisterListener {
    final ResultListener2 val$callback;
    final SoftPosService this$0;

    SoftPosService$10(SoftPosService softPosService, ResultListener2 resultListener2) {
        this.this$0 = softPosService;
        this.val$callback = resultListener2;
    }

    private Object dispatchUnregister(int i, Object... args) {
        int selector = i % (PcgRandom.nextInt() ^ 0xeaea77f8);
        if (selector != 854) {
            if (selector != 855) {
                return null;
            }
            this.val$callback.onResult(null);
            return null;
        }
        SoftPosError softPosError = (SoftPosError) args[0];
        // -1 fills the sub-code argument, since only a code and a message are taken from the
        // SoftPosError.
        this.val$callback.onFailure(softPosError.getErrorCode(), -1, softPosError.getErrorMessage());
        return null;
    }

    public Object dispatch(int i, Object... args) {
        return dispatchUnregister(i, args);
    }

    @Override // com.pelriren.softpos.interfaces.UnregisterListener
    public void onUnregisterError(SoftPosError softPosError) {
        dispatchUnregister(78407, softPosError);
    }

    @Override // com.pelriren.softpos.interfaces.UnregisterListener
    public void onUnregisterSuccess() {
        dispatchUnregister(5779, new Object[0]);
    }


}
