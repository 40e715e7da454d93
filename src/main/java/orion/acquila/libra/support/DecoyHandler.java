package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class DecoyHandler {
    public static int nextInt2() {
        return PcgRandom.nextInt();
    }
}
