package com.jalvonor.valorvp500sdk;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

/**
 * Pool for delayed and periodic tasks, one thread per processor.
 */
public final class ScheduledAcquireExecutor extends ScheduledThreadPoolExecutor {
    public static final int poolSize = Runtime.getRuntime().availableProcessors();

    public ScheduledAcquireExecutor(int poolSize, ThreadFactory factory) {
        super(poolSize, factory);
    }
}
