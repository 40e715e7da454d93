package com.fenterio.commerce;

/**
 * Runs the library's callbacks on the thread the application chooses, usually its main thread.
 */
public interface ECLDispatcher {
    void postRunnable(Runnable runnable);

    void postRunnableDelayed(Runnable runnable, long delayMillis);

    void cancelRunnable(Runnable runnable);
}
