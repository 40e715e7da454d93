/*
 * Runnable that carries a listener, two ints and a label, and when run passes the fixed id 108092
 * to accessField. Only a remainder of 995 does work there: it hands all four fields to
 * ResultForwarder.reportError.
 */
package orion.acquila.libra.support;

public final class DeferredTask implements Runnable {

    public final TransactionListener2 handler;
    public final int code;
    public final int mode;
    public final String label;


    /**
     * Leaves the listener and label null and both ints 0.
     */
    public DeferredTask() {
        this(null, 0, 0, null);
    }

    public DeferredTask(TransactionListener2 handler, int code, int mode, String label) {
        this.handler = handler;
        this.code = code;
        this.mode = mode;
        this.label = label;
    }

    private Object accessField(int msg, Object... args) {
        // This local named code hides the field, which is why case 995 reads this.code explicitly.
        int code = msg % (PcgRandom.nextInt() ^ 0xEAEA77F8);

        switch (code) {
            case 995:
                ResultForwarder.reportError(handler, this.code, mode, label);
                break;
            default:
                break;
        }

        return null;
    }

    public Object invoke(int methodId, Object... args) {
        return accessField(methodId, args);
    }

    @Override
    public final void run() {
        accessField(108092);
    }

    public static String marker;


}
