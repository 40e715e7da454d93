package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class LogSession {
    public static LogSession getInstance() {
        return new LogSession();
    }

    public String getId() {
        return "";
    }
}
