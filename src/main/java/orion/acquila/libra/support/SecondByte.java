package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class SecondByte {
    public static byte of(char a0) {
        return (byte) a0;
    }
}
