/*
 * Runnable bound to one TransactionManager2: a call whose reduced opcode matches calls its
 * dispatchFinish, and any other opcode returns null with no effect.
 */
package orion.acquila.libra.support;

public class CallbackTask implements Runnable {

    CallbackTask(final TransactionManager2 connection) {
        owner = connection;
    }

    // Opcodes are reduced modulo a runtime-derived value; only 995 triggers the callback.
    private Object dispatch(int opCode, Object... args) {
        if (opCode % (PcgRandom.nextInt() ^ 0xeaea77f8) != 995) {
            return null;
        }
        owner.dispatchFinish();
        return null;
    }

    public Object invoke(int opCode, Object... args) {
        return dispatch(opCode, args);
    }

    @Override
    public void run() {
        // Passes a fixed opcode, so whether running reaches dispatchFinish depends on PcgRandom's
        // value.
        dispatch(111785);
    }

    final TransactionManager2 owner;
}
