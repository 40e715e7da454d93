/*
 * Runs unregistration for SoftPosService on a Runnable: run() passes a fixed key to handle, whose
 * branch 995 calls unregister on the object from SoftPosService.access$400 with the stored
 * listener. No exception is caught here, so a failure in unregister propagates out of run().
 */
package com.pelriren.softpos;

import com.pelriren.softpos.interfaces.UnregisterListener;

import orion.acquila.libra.support.PcgRandom;

class SoftPosService$5 implements Runnable
{
    final SoftPosService this$0 ;
    final UnregisterListener val$unregisterListener ;

    // The key passed in selects the branch to run.
    private Object handle(final int n, final Object... array) {
        switch (n % (PcgRandom.nextInt() ^ 0xEAEA77F8)) {
            case 995: {
                SoftPosService.access$400(this.this$0).unregister(this.val$unregisterListener);
                break;
            }
        }
        return null;
    }

    public Object dispatch(final int n, final Object... array) {
        return this.handle(n, array);
    }

    @Override
    public void run() {
        this.handle(117940, new Object[0]);
    }

    SoftPosService$5(final SoftPosService this$0, final UnregisterListener val$unregisterListener) {
        this.this$0 = this$0;
        this.val$unregisterListener = val$unregisterListener;
    }
}
