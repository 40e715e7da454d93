/*
 * Runnable that calls dispatchFinish on its TransactionManager2 owner, so the finish step can be
 * handed off as a task.
 */
package orion.acquila.libra.support;

public class ShutdownTask2 implements Runnable {

    final TransactionManager2 owner;

    ShutdownTask2(TransactionManager2 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.dispatchFinish();
    }

}
