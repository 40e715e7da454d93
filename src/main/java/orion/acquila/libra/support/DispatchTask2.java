/*
 * Runnable that, when run, passes its owner and payload to
 * CloudSessionManager.forwardEnsureSession through a code-selected switch.
 */
package orion.acquila.libra.support;

public final class DispatchTask2 implements Runnable {
    public final CloudSessionManager owner;
    public final ResultCallback2 payload;

    public DispatchTask2(CloudSessionManager owner, ResultCallback2 payload) {
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void run() {
        handle(47773);
    }

    private Object handle(int code, Object... args) {
        // A remainder other than the one case does nothing and returns null.
        switch (code % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            default:
                return null;
            case 995:
                CloudSessionManager.forwardEnsureSession(owner, payload);
                break;
        }
        return null;
    }

    public Object dispatch(int code, Object... args) {
        return handle(code, args);
    }
}
