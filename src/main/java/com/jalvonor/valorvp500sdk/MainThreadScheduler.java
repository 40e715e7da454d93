/*
 * On class load, builds two thread pools with named thread factories and sets DEFAULT_STATE to 0.
 * It also offers a helper that posts work to the Android main thread after a fixed delay.
 */
package com.jalvonor.valorvp500sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

public final class MainThreadScheduler {
    public static final int DEFAULT_STATE;

    // создаёт пулы потоков "Acquire" и "Schedule Acquire"
    static {
        DEFAULT_STATE = 0;
        int acquirePoolSize = AcquireExecutor.poolSize;
        TimeUnit unit = TimeUnit.SECONDS;
        SynchronousQueue<Runnable> queue = new SynchronousQueue<>();
        Object factoryState = CommonThreadFactory.poolCounter;
        CommonThreadFactory acquireFactory = new CommonThreadFactory("Acquire");
        // The acquire pool hands tasks straight to threads through a SynchronousQueue, which holds
        // no queued tasks.
        new AcquireExecutor(acquirePoolSize, queue, acquireFactory);
        int schedulePoolSize = ScheduledAcquireExecutor.poolSize;
        CommonThreadFactory scheduleFactory = new CommonThreadFactory("Schedule Acquire");
        new ScheduledAcquireExecutor(schedulePoolSize, scheduleFactory);
    }

    // запуск в главном потоке через 500 мс
    public static void runDelayed(Runnable runnable) {
        // A handler bound to the main looper can be created from any thread, and the runnable
        // always executes on the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(runnable, 500);
    }
}
