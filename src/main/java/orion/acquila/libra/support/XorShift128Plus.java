package orion.acquila.libra.support;

/* Key values of the string-hiding code. */
public class XorShift128Plus {
    public static int nextInt() {
        return PcgRandom.nextInt();
    }
}
