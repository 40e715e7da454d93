package orion.acquila.libra.support;

/* Key values of the string-hiding code. */
public class PinKeyStore {
    public void save(PinKeyInfo a0) {
    }
}
