package orion.acquila.libra.support;

import com.pelriren.softpos.utils.InternalErrorCodes;

/* State that the SoftPOS support code reads and writes. */
public class ServiceErrorTask implements Runnable {
    public ServiceErrorTask(ResultForwarder2 a0, InternalErrorCodes a1, String a2) {
    }

    public ServiceErrorTask() {
    }

    public void run() {
    }
}
