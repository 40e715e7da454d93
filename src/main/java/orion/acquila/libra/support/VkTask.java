/*
 * Runnable carrying an owner, two integers and a label. When run, it passes a fixed code to its
 * dispatcher, which reports a failure through ResultForwarder2.reportFailure with all four values
 * only when the code modulo a PcgRandom-derived value leaves 995, and otherwise does nothing.
 */
package orion.acquila.libra.support;

public final class VkTask implements Runnable {
    public final ResultForwarder2 owner;
    public final int count;
    public final int offset;
    public final String label;

    public VkTask(final ResultForwarder2 owner,
                  final int count,
                  final int offset,
                  final String label) {
        this.owner = owner;
        this.count = count;
        this.offset = offset;
        this.label = label;
    }

    private Object runTask(final int code,
                           final Object... args) {
        if (code % (PcgRandom.nextInt() ^ 0xeaea77f8) == 995) {
            ResultForwarder2.reportFailure(this.owner, this.count, this.offset, this.label);
        }
        return null;
    }

    public Object dispatch(final int code,
                           final Object... args) {
        return this.runTask(code, args);
    }

    @Override
    public final void run() {
        this.runTask(44080);
    }
}
