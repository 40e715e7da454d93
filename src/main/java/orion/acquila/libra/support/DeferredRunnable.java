package orion.acquila.libra.support;

public final class DeferredRunnable implements Runnable {

    public final TransactionListener2 context;

    public DeferredRunnable(TransactionListener2 context) {
        this.context = context;
    }

    @Override
    public final void run() {
        handleRun(111785);
    }

    private Object handleRun(int op, Object... args) {
        int stage = op % (PcgRandom.nextInt() ^ 0xeaea77f8);
        switch (stage) {
            case 995: {
                InitializeListenerAdapter.complete(context);
                return null;

            }
            default:
                return null;
        }
    }

    public Object dispatch(int op, Object... args) {
        return handleRun(op, args);
    }
}
