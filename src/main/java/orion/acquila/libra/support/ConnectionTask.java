/*
 * Holds the arguments for InternalInitCallback.notifyFailure in a Runnable, so that the call can
 * run later with the captured context, session id, attempt and host. Both run and dispatch route
 * through the runTask selector.
 */
package orion.acquila.libra.support;

public final class ConnectionTask implements Runnable {
    public final TransactionListener2 context;
    public final int sessionId;
    public final int attempt;
    public final String host;

    public ConnectionTask(TransactionListener2 context, int sessionId, int attempt, String host) {
        super();
        this.context = context;
        this.sessionId = sessionId;
        this.attempt = attempt;
        this.host = host;
    }

    private Object runTask(int callType, Object... params) {
        // The selector is reduced modulo a value derived from PcgRandom.nextInt(). Only a
        // remainder of 995 does any work; every other remainder returns null.
        switch (callType % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            case 995:
                InternalInitCallback.notifyFailure(context, sessionId, attempt, host);

                return null;
        }
        return null;
    }

    public static int bytesToInt(byte[] src, int offset, int len) {

        if (offset + len > src.length || len > (SeedGenerator.getSeedInt() ^ 0x749adbc8)) {
            throw new IllegalArgumentException();
        }

        int val = 0;
        int i = offset + len - 1;

        // Reads bytes little-endian, from the last byte down: for {0x01, 0x02} the value is 0x02
        // after the first step, then 0x0201, which is 513.
        while (i >= offset) {
            val <<= 8;
            val += src[i] & 0xff;
            i--;
        }

        return val;
    }

    public Object dispatch(int invokeType, Object... args) {
        return runTask(invokeType, args);
    }

    @Override
    public final void run() {
        runTask(10843);
    }

}
