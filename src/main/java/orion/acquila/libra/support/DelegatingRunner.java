/*
 * Runnable whose run only calls ViewHelper.access$53400.
 */
package orion.acquila.libra.support;

public final class DelegatingRunner implements Runnable {
    @Override
    public final void run() {
        ViewHelper.access$53400();
    }
}
