package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class HashUtil2 {
    public static HashUtil2 queryB(int a0) {
        return new HashUtil2();
    }

    public int encrypt(int a0) {
        return a0;
    }

    public int fetch(int a0) {
        return a0;
    }
}
