package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class LogConfig {
    public static LogConfig getInstance() {
        return new LogConfig();
    }

    public void setLogLevel(VersionParser a0) {
    }
}
