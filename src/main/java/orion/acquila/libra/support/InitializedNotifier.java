package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class InitializedNotifier {
    public InitializedNotifier(TransactionListener2 a0) {
    }

    public InitializedNotifier() {
    }
}
