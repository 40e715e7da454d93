/*
 * Carries a TransactionListener2, a count, an index and a label, and hands all four to
 * InitializeCallbackAdapter.reportFailure when it runs. This lets the report be posted for later
 * execution. invoke makes the same call only when the selector remainder is 995; for any other
 * remainder it does nothing.
 */
package orion.acquila.libra.support;

public final class DeferredCall2 implements Runnable {
    public final TransactionListener2 target;
    public final int count;
    public final int index;
    public final String label;

    public DeferredCall2(TransactionListener2 target, int count,
            int index, String label) {
        this.target = target;
        this.count = count;
        this.index = index;
        this.label = label;
    }

    @Override
    public final void run() {
        InitializeCallbackAdapter.reportFailure(this.target, this.count, this.index, this.label);
    }

    private Object dispatch(int i, Object... args) {
        // The divisor depends on PcgRandom.nextInt(), so the same n can select differently from
        // one call to the next.
        if (i % (PcgRandom.nextInt() ^ 0xeaea77f8) != 995) {
            return null;
        }
        InitializeCallbackAdapter.reportFailure(this.target, this.count, this.index, this.label);
        return null;
    }

    public Object invoke(int n, Object ... o) {
        return this.dispatch(n, o);
    }
}
