package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class Hash {
    public byte[] digest(byte[] a0) {
        return new byte[0];
    }
}
