/*
 * Runnable that calls SoftPosInitializer2.dispatchReady with the listener captured at
 * construction, so that call can be queued as a task.
 */
package orion.acquila.libra.support;

public final class ReadyTask implements Runnable {

    public final TransactionListener2 target;

    public ReadyTask(TransactionListener2 target) {
        this.target = target;
    }

    @Override
    public final void run() {
        SoftPosInitializer2.dispatchReady(target);
    }

}
