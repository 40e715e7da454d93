/*
 * Holds one mutable static double for the whole process, starting at 0.0.
 */
package orion.acquila.libra.support;

public class NumericHolder {
    public static double value = 0.0;
}
