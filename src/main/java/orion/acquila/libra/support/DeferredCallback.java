/*
 * Runnable that keeps two callbacks from construction. When run with its fixed selector and the
 * selector check passes, it hands both to SoftPosInitializer2.runCallback. It returns nothing and
 * holds no other state.
 */
package orion.acquila.libra.support;

public final class DeferredCallback implements Runnable {
    public final SoftPosInitializer2 jobCallback;
    public final TransactionListener2 onCallback;

    public DeferredCallback(SoftPosInitializer2 startJobCallback, TransactionListener2 onCallback) {
        this.jobCallback = startJobCallback;
        this.onCallback = onCallback;
    }

    private Object handle(int selector, Object... args) {
        // Only the matching selector runs the callback.
        if (selector % (PcgRandom.nextInt() ^ 0xeaea77f8) != 995) {
            return null;
        }
        // Both callbacks are passed as stored; nulls are not checked here.
        SoftPosInitializer2.runCallback(jobCallback, onCallback);
        return null;
    }

    public Object dispatch(int selector, Object... args) {
        return handle(selector, args);
    }

    @Override
    public final void run() {
        handle(58852);
    }
}
