/*
 * Stores a Handler and a Runnable and, when run, passes both unchanged to ViewHelper.access$36400.
 */
package orion.acquila.libra.support;

public final class HandlerPoster implements Runnable {
    public final android.os.Handler handler;
    public final java.lang.Runnable task;

    public HandlerPoster(final android.os.Handler handler, final java.lang.Runnable task) {
        this.handler = handler;
        this.task = task;
    }

    @Override
    public final void run() {
        ViewHelper.access$36400(handler, task);
    }
}
