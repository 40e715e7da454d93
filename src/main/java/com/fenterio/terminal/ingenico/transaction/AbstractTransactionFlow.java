package com.fenterio.terminal.ingenico.transaction;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs a flow's requests one at a time, in the order they came, off the caller's thread. */
public abstract class AbstractTransactionFlow {
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "transaction-flow");
        thread.setDaemon(true);
        return thread;
    });

    protected void execute(Runnable task) {
        executor.execute(task);
    }
}
