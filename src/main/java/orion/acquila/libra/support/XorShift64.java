package orion.acquila.libra.support;

/* Key values of the string-hiding code. */
public class XorShift64 {
    public static int nextInt() {
        return PcgRandom.nextInt();
    }
}
