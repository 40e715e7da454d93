package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class MerchantDbWriter implements Runnable {
    public MerchantDbWriter(SessionManager a0, PasswordHolder a1, SessionManager a2, boolean[] a3) {
    }

    public MerchantDbWriter() {
    }

    public static RuntimeException buildException() {
        return new RuntimeException();
    }

    public void run() {
    }
}
