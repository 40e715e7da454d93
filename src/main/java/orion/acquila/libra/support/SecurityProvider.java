package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class SecurityProvider {
    public static int seed() {
        return PcgRandom.nextInt();
    }
}
