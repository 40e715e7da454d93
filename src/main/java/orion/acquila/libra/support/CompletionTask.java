/*
 * When the phase's remainder check gives 995, asks CallbackDispatcher to report success for the
 * wrapped dispatcher; any other remainder does nothing.
 */
package orion.acquila.libra.support;

public final class CompletionTask implements Runnable {
    public final CallbackDispatcher task;

    public CompletionTask(CallbackDispatcher task){
        this.task = task;
    }

    @Override public final void run() {
        runTask(40387);
    }

    private Object runTask(int phase, Object... args) {
        switch (phase % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            default:{
                break;
            }
            case 995 :{
                CallbackDispatcher.notifySuccess(task);
                break;
            }
        }
        return null;
    }

    /**
     * Lets callers supply their own phase code.
     */
    public Object dispatch(int phase, Object... args) {
        return runTask(phase, args);
    }
}
