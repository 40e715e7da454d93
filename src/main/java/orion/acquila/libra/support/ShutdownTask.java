package orion.acquila.libra.support;

import java.io.Closeable;
import java.io.IOException;

/**
 * Runs the registrar's shutdown step. Also offers a helper that closes a
 * resource and ignores any failure while closing.
 */
public final class ShutdownTask implements Runnable {
    public final TerminalRegistrar owner;

    public ShutdownTask(TerminalRegistrar owner) {
        this.owner = owner;
    }

    private Object perform(int opCode, Object... args) {
        if (opCode % (SeedSource.randomInt() ^ 0xeaea77f8) != 995) {
            return null;
        }
        TerminalRegistrar.shutdown(owner);
        return null;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    public Object dispatch(int opCode, Object... args) {
        return this.perform(opCode, args);
    }

    @Override
    public final void run() {
        this.perform(19460);
    }
}
