package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class Target2 {
    public String toString() {
        return "";
    }
}
