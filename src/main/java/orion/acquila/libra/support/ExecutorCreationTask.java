package orion.acquila.libra.support;

import java.util.concurrent.CountDownLatch;

/* State that the SoftPOS support code reads and writes. */
public class ExecutorCreationTask implements Runnable {
    public ExecutorCreationTask(SoftPosInitializer2 a0, CountDownLatch a1) {
    }

    public ExecutorCreationTask() {
    }

    public void run() {
    }
}
