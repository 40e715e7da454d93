package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class OptimizeCalls {
    public static int getMagic1() {
        return PcgRandom.nextInt();
    }
}
