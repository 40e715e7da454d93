package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class IntScrambler {
    public static int getSeedInt() {
        return PcgRandom.nextInt();
    }
}
