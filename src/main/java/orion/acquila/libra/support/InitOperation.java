package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public enum InitOperation {
    DEFAULT,
    SUCCESS,
    FAILURE;
}
