package orion.acquila.libra.support;

/* Key values of the string-hiding code. */
public class TransactionKeys {
    public static int value() {
        return PcgRandom.nextInt();
    }
}
