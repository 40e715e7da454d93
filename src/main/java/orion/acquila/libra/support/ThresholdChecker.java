/*
 * Tests whether a ratio is strictly greater than Defaults.ratio, so a ratio equal to it gives
 * false.
 */
package orion.acquila.libra.support;

public class ThresholdChecker {

    public static boolean isAbove(float ratio) {
        return ratio > Defaults.ratio;
    }

    public static boolean check(int a0) {
        return false;
    }


}
