/*
 * Exposes CachedMediaFile.fileOf for the stored source as a Callable. call() returns fileOf's
 * result as a plain Object when op code 94955 resolves to case 168, and null otherwise.
 */
package orion.acquila.libra.support;

import java.util.concurrent.Callable;

public final class SafeCallable implements Callable {
    public final CachedMediaFile source;

    public SafeCallable(CachedMediaFile source) {
        this.source = source;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        return handleCall(94955);
    }

    private Object handleCall(int i, Object... args) {
        switch (i % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            case 168:
                return CachedMediaFile.fileOf(this.source);
            default:
                return null;
        }
    }

    public Object dispatch(int i, Object... args) {
        return handleCall(i, args);
    }
}
