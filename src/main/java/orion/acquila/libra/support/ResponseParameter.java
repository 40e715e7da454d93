package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class ResponseParameter {
    public String getName() {
        return "";
    }

    public String getValue() {
        return "";
    }
}
