package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class AlphabetPicker {
    public static int getU32() {
        return PcgRandom.nextInt();
    }
}
