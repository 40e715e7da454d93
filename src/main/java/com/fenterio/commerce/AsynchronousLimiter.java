package com.fenterio.commerce;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Lets one holder at a time use a named resource, such as a reader search. acquire waits for the
 * resource up to a timeout and tells the listener whether it got it.
 */
class AsynchronousLimiter {

    interface Listener {
        void notAcquired();

        void acquired();
    }

    private static final Map<String, Semaphore> LIMITS = new HashMap<>();

    private final boolean asynchronous;
    private final boolean releaseOnAbandon;
    private Semaphore semaphore;
    private volatile boolean held;
    private volatile boolean abandoned;

    /**
     * @param asynchronous     wait on a thread of its own instead of the caller's
     * @param releaseOnAbandon give the resource back when the holder abandons it
     */
    AsynchronousLimiter(boolean asynchronous, boolean releaseOnAbandon) {
        this.asynchronous = asynchronous;
        this.releaseOnAbandon = releaseOnAbandon;
    }

    private static synchronized Semaphore limitFor(String name) {
        Semaphore semaphore = LIMITS.get(name);
        if (semaphore == null) {
            semaphore = new Semaphore(1);
            LIMITS.put(name, semaphore);
        }
        return semaphore;
    }

    void acquire(String name, Listener listener, int timeoutSeconds) {
        semaphore = limitFor(name);
        Runnable wait = () -> {
            boolean acquired;
            try {
                acquired = semaphore.tryAcquire(Math.max(timeoutSeconds, 0), TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                acquired = false;
            }
            if (acquired && abandoned) {
                semaphore.release();
                acquired = false;
            }
            held = acquired;
            if (acquired) {
                listener.acquired();
            } else {
                listener.notAcquired();
            }
        };
        if (asynchronous) {
            new Thread(wait, "limiter-" + name).start();
        } else {
            wait.run();
        }
    }

    synchronized void release() {
        if (held) {
            held = false;
            semaphore.release();
        }
    }

    void abandon() {
        abandoned = true;
        if (releaseOnAbandon) {
            release();
        }
    }
}
