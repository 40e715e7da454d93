/*
 * Holds one public mutable static double that starts at zero.
 */
package orion.acquila.libra.support;

public class Defaults2 {
    public static double value = 0.0;
}
