package orion.acquila.libra.support;

public class ThresholdChecker {

    public static boolean isAbove(float ratio) {
        return ratio > Defaults.ratio;
    }

}
