package orion.acquila.libra.support;

public class SessionState {
    public static int counter = 0;
}
