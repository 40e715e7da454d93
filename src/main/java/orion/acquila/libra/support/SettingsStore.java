package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class SettingsStore {
    public static String findValue(String a0, String a1) {
        return a0;
    }
}
