package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class StringCrypto {
    public static StringCrypto select(int a0) {
        return new StringCrypto();
    }

    public int decrement(int a0) {
        return a0;
    }

    public int increment(int a0) {
        return a0;
    }
}
