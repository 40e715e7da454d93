package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class CardAppStore {
    public static CardAppStore getInstance() {
        return new CardAppStore();
    }

    public boolean isAutoRestart() {
        return false;
    }
}
