package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class Builder {
    public Builder setStorageBucket(int a0) {
        return new Builder();
    }
}
