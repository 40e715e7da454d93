package orion.acquila.libra.support;

import java.util.Map;

/* State that the SoftPOS support code reads and writes. */
public class QrTransactionData {
    public QrTransactionData(long a0, String a1, Map a2) {
    }

    public QrTransactionData() {
    }
}
