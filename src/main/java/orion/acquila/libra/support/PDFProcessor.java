package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class PDFProcessor {
    public static int getSeedInt() {
        return PcgRandom.nextInt();
    }
}
