package orion.acquila.libra.support;

/* Key values of the string-hiding code. */
public class KeyProvider2 {
    public static int getSeedInt() {
        return PcgRandom.nextInt();
    }

    public static int getSeedLong() {
        return PcgRandom.nextInt();
    }
}
