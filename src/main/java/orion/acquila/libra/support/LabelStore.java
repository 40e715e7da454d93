package orion.acquila.libra.support;

/* A label of the string-hiding code; ReflectiveLauncher2 adds its length to a running sum. */
public class LabelStore {
    public static String label = "";
}
