package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class ResultNotifier {
    public ResultNotifier(ResultRelay a0, Object a1) {
    }

    public ResultNotifier() {
    }
}
