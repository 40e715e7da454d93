package orion.acquila.libra.support;

import java.util.concurrent.CountDownLatch;

/* State that the SoftPOS support code reads and writes. */
public class ExecutorSetupTask implements Runnable {
    public ExecutorSetupTask(TerminalRegistrar a0, CountDownLatch a1) {
    }

    public ExecutorSetupTask() {
    }

    public void run() {
    }
}
