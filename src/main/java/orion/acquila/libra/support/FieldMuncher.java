package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class FieldMuncher {
    public static FieldMuncher of(int a0) {
        return new FieldMuncher();
    }

    public int decode(int a0) {
        return a0;
    }

    public int encode(int a0) {
        return a0;
    }
}
