/*
 * Wraps a TerminalRegistrar in a Runnable whose run passes a fixed code to handle, which calls
 * TerminalRegistrar.onRegistrationResult on the target only when the code's remainder selects case
 * 995; any other remainder does nothing.
 */
package orion.acquila.libra.support;

public final class ControllerTask implements Runnable {

    public final TerminalRegistrar target;

    public ControllerTask(final TerminalRegistrar target) {
        this.target = target;
    }


    private Object handle(final int i, final Object... objects) {
        //ControllerTask
        switch (i % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            case 995:
                TerminalRegistrar.onRegistrationResult(target);
                break;

        }


        return null;
    }


    public Object dispatch(final int i, final Object... objects) {
        return handle(i, objects);
    }

    @Override
    public final void run() {
        handle(83472);
    }

}
