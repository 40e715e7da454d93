package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class HandlerRegistry {
    public FlagHandler handlerFor(HandlerKey a0) {
        return null;
    }
}
