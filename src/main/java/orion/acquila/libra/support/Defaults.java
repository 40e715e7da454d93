package orion.acquila.libra.support;

public class Defaults {
    public static String text;
    public static int count;
    public static float ratio;

    static {
        ReflectionCaller.callCount = 0;
        ratio = 0.0F;
        DebugState.lastText = "";
    }
}
