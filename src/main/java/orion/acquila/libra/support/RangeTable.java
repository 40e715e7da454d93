/*
 * Holds one public static long array, which is null until some code assigns it.
 */
package orion.acquila.libra.support;

public class RangeTable {
    public static long[] values;
}
