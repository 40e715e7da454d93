package orion.acquila.libra.support;

import com.pelriren.softpos.interfaces.CustomUpdateListener;

/* State that the SoftPOS support code reads and writes. */
public class UpdateTask implements Runnable {
    public UpdateTask(SoftPosInitializer2 a0, CustomUpdateListener a1, TransactionListener2 a2) {
    }

    public UpdateTask() {
    }

    public void run() {
    }
}
