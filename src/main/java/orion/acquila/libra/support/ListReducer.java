package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class ListReducer {
    public static void initialize(String a0) {
    }
}
