package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class ExceptionType {
    public static int getSeedInt() {
        return PcgRandom.nextInt();
    }
}
