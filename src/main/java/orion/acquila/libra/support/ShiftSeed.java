package orion.acquila.libra.support;

/* Supplies the key values that the string-hiding code mixes into its characters. */
public class ShiftSeed {
    public static int getSeedInt() {
        return PcgRandom.nextInt();
    }

    public static int getU32() {
        return PcgRandom.nextInt();
    }

    public static int next() {
        return PcgRandom.nextInt();
    }

    public static int nextInt() {
        return PcgRandom.nextInt();
    }

    public static int seedValue() {
        return PcgRandom.nextInt();
    }

    public static int value() {
        return PcgRandom.nextInt();
    }
}
