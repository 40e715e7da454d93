package orion.acquila.libra.support;

/* Key values of the string-hiding code. */
public class KeySchedule {
    public static int value() {
        return PcgRandom.nextInt();
    }
}
