/*
 * Runnable that, when run, passes the TransactionListener2 it was built with to
 * InternalInitCallback.notifyDone. run sends a fixed code through dispatchRun, whose switch picks
 * a case from the code's remainder against a value mixed from PcgRandom.nextInt().
 */
package orion.acquila.libra.support;

public final class ReleaseTask implements Runnable {
    public final TransactionListener2 owner;

    @Override
    public final void run() {
        ReleaseTask.this.dispatchRun(65007);
    }

    public ReleaseTask(final TransactionListener2 owner) {
        this.owner = owner;
    }

    @SuppressWarnings("unused")
    public Object dispatch(int op, Object... args) {
        return this.dispatchRun(op, args);
    }

    private Object dispatchRun(int op, Object... args) {
        switch (op % (0xeaea77f8 ^ PcgRandom.nextInt())) {
            case 995:
                InternalInitCallback.notifyDone(ReleaseTask.this.owner);
                break;
        }
        return null;
    }
}
