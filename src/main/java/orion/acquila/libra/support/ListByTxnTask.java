package orion.acquila.libra.support;

import java.util.List;

/* State that the SoftPOS support code reads and writes. */
public class ListByTxnTask implements Runnable {
    public ListByTxnTask(SessionManager a0, List[] a1, String a2, SessionManager a3, boolean[] a4) {
    }

    public ListByTxnTask() {
    }

    public void run() {
    }
}
