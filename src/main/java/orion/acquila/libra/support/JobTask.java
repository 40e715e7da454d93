package orion.acquila.libra.support;

public class JobTask implements Runnable {
    final PinSessionManager owner;

    JobTask(final PinSessionManager owner) {
        this.owner = owner;
    }

    private Object execute(int opCode, Object... args) {
        // Only the matching operation code runs the owner's task.
        int roll = PcgRandom.nextInt() ^ 0xeaea77f8;
        if (opCode % roll != 995) return null;
        PinSessionManager.runOwner(owner);
        return null;
    }

    public static void noOp(String kty, String alg) {}

    /**
     * Dispatch entry point keyed by operation code.
     */
    public Object dispatch(int opCode, Object... args) {
        return execute(opCode, args);
    }

    @Override
    public void run() {
        execute(69931);
    }
}
