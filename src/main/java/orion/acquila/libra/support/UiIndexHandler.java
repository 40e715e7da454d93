package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class UiIndexHandler implements Runnable {
    public UiIndexHandler(HostGateway a0, ResultListener2 a1) {
    }

    public UiIndexHandler() {
    }

    public void run() {
    }
}
