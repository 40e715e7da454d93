package orion.acquila.libra.support;

public class EmptyHelper {
    public static void doNothing() {}
}
