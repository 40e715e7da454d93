package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class Callback2 {
    public String toString() {
        return "";
    }
}
