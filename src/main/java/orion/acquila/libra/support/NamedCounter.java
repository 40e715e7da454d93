package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class NamedCounter {
    public static int getKey() {
        return PcgRandom.nextInt();
    }
}
