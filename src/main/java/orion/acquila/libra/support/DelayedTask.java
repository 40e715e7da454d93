package orion.acquila.libra.support;

/**
 * Marks the owning {@link TransactionManager2} as done and lets it finish.
 */
public class DelayedTask implements Runnable {
    final TransactionManager2 owner;

    DelayedTask(final TransactionManager2 owner){
        this.owner = owner;
    }

    DelayedTask() {
        this(null);
    }

    @Override
    public void run() {

        runDelayed(93320);
    }

    /**
     * Sets the owner's done flag and calls its finish step for the matching code.
     *
     * @param code event code
     * @return always {@code null}
     */
    @SuppressWarnings("unchecked")
    private Object runDelayed(int code, Object... _args) {

        switch (code % (PcgRandom.nextInt() ^ 0xEAEA77F8)) {

            case 995: {

                TransactionManager2.setDone(owner, true);
                owner.dispatchFinish();

                return null;
            }
            default:
                return null;
        }
    }

    /**
     * Runs the task handler for the given code.
     *
     * @param code event code
     * @return handler result
     */
    @SuppressWarnings("unchecked")
    public Object dispatch(int code, Object... _args) {

        return runDelayed(code, _args);
    }
}
