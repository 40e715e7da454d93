package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public interface EventSink {
    boolean isActive();

    void sendEvent(String a0, Object... a1);
}
