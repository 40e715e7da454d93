package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class SessionRefresher {
    public static SessionRefresher getInstance() {
        return new SessionRefresher();
    }

    public boolean isRefreshNeeded() {
        return false;
    }

    public void refresh(ErrorReporter3 a0, boolean a1) {
    }
}
