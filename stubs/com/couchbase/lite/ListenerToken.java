// Stand-in for Couchbase Lite's ListenerToken: remove() detaches the listener it was returned for.
package com.couchbase.lite;

public class ListenerToken implements AutoCloseable {
    private final Runnable onRemove;
    private boolean removed;

    ListenerToken(Runnable onRemove) { this.onRemove = onRemove; }

    public synchronized void remove() {
        if (removed) return;
        removed = true;
        onRemove.run();
    }

    @Override
    public void close() { remove(); }
}
