package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class SessionStore {
    public static SessionStore getInstance() {
        return new SessionStore();
    }

    public void flush() {
    }

    public void saveSessionId() {
    }
}
