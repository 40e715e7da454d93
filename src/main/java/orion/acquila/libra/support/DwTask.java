/*
 * Runnable that carries a relay target, kind, count and text, and passes all four to
 * ResultRelay.relayErrorCode when its selector check passes; run() uses a fixed selector.
 */
package orion.acquila.libra.support;

public final class DwTask implements Runnable {
    public final ResultRelay target;
    public final int kind;
    public final int count;
    public final String text;

    public DwTask(ResultRelay target, int kind, int count, String text) {
        this.target = target;
        this.kind = kind;
        this.count = count;
        this.text = text;
    }

    private java.lang.Object dispatchTask(int selector, Object... args) {
        // The relay happens only when the selector modulo (PcgRandom.nextInt() XOR 0xeaea77f8) is
        // 995; any other remainder returns null with no effect.
        if (selector % (PcgRandom.nextInt() ^ 0xeaea77f8) != 995) {
            return null;
        }
        ResultRelay.relayErrorCode(target, kind, count, text);
        return null;
    }

    public java.lang.Object dispatch(int selector, Object... args) {
        return dispatchTask(selector, args);
    }

    @Override
    public final void run() {
        dispatchTask(21922);
    }
}
