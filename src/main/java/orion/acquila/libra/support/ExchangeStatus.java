package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public enum ExchangeStatus {
    PENDING;

    public static ExchangeStatus DONE;
    public static ExchangeStatus FAILED;
}
