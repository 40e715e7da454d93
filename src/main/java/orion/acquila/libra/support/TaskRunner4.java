/*
 * Wraps a TransactionListener2 as a Runnable: run and invoke both go through dispatch, which hands
 * the stored task to SoftPosInitializer2.handle only when the remainder selects that case.
 */
package orion.acquila.libra.support;

public final class TaskRunner4 implements Runnable {
    public final TransactionListener2 task;
    private Object dispatch(int ping,Object ... args) {
        switch ((ping) % (PcgRandom.nextInt() ^ 0xEAEA77F8)){
            default:
                return null;
            case 0x3E3:
                SoftPosInitializer2.handle(task);
                return null;

        }
    }

    public TaskRunner4(TransactionListener2 taskRef) {
        task = taskRef;
    }

    public Object invoke(int ping,Object ... args) {
        return dispatch(ping  , args);
    }

    @Override
    public final void run() {
        dispatch(79779);
    }
}
