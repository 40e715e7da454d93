package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class HashEngine {
    public Object digest(Object a0, boolean a1, boolean a2) {
        return null;
    }
}
