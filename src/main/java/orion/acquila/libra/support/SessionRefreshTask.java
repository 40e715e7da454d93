package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class SessionRefreshTask implements Runnable {
    public SessionRefreshTask(HostGateway a0, ResultListener2 a1) {
    }

    public SessionRefreshTask() {
    }

    public void run() {
    }
}
