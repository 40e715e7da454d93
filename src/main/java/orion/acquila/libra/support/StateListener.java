package orion.acquila.libra.support;

/**
 * Forwards a boolean result callback to SessionController.notifyStatic together with the stored
 * owner and state.
 */
public final class StateListener implements ResultCallback2 {

    public final SessionController owner;
    public final ResultCallback state;

    public StateListener(final SessionController owner, final ResultCallback state) {
        this.owner = owner;
        this.state = state;
    }

    private Object applyStateChange(int seed, Object... args) {
        // Only a seed whose remainder modulo the PcgRandom-derived value is 74 proceeds. args[0]
        // is unboxed, so a missing or null argument throws.
        if (seed % (PcgRandom.nextInt() ^ 0xeaea77f8) != 74) return null;

        boolean value = (Boolean) args[0];
        SessionController.notifyStatic(this.owner, this.state, value);
        return null;
    }

    @Override
    public final void onResult(boolean value) {
        // Fixed seed paired with the boxed result value.
        this.applyStateChange(3767, value);
    }

    public Object dispatch(int i, Object... a) {
        return applyStateChange(i, a);
    }


}
