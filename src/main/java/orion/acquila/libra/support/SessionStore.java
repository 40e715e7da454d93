package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class SessionStore {
    public static SessionStore getInstance() {
        return new SessionStore();
    }

    private static TransactionData2 lastTransactionData;

    /* Keeps the last transaction's data (terminal, merchant, STAN, date, time). */
    public void store(TransactionData2 transactionData) {
        lastTransactionData = transactionData;
    }

    public void flush() {
    }

    public void saveSessionId() {
    }
}
