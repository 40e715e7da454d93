package com.jalvonor.valorvp500sdk;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Worker pool for short tasks: threads are made on demand, up to one per processor, and idle ones
 * end after 60 seconds.
 */
public final class AcquireExecutor extends ThreadPoolExecutor {
    public static final int poolSize = Runtime.getRuntime().availableProcessors();

    public AcquireExecutor(int poolSize, BlockingQueue<Runnable> queue, ThreadFactory factory) {
        super(0, poolSize, 60L, TimeUnit.SECONDS, queue, factory);
    }
}
