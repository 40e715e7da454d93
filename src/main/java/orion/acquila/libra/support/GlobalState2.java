package orion.acquila.libra.support;

public final class GlobalState2 {
    public static ReversalService instance;
    public static int activeCount = 0;

    private GlobalState2() {}
}
