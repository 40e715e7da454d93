/*
 * Holds three mutable static ints set to 1, 0 and -1.
 */
package orion.acquila.libra.support;

/**
 * Shared numeric values.
 */
public class Constants3 {
    public static int unitValue = 1;
    public static int zeroValue = 0;
    public static int minusOneValue = -1;
}
