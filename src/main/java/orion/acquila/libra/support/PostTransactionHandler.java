package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class PostTransactionHandler {
    public static PostTransactionHandler getInstance() {
        return new PostTransactionHandler();
    }

    public void onTransactionFinished() {
    }
}
