package com.fenterio.commerce;

import deckard.android.os.AndroidHandler;
import deckard.os.Handler;

/**
 * The library's own dispatcher: runs work on the platform handler's thread.
 */
class HandlerDispatcher implements ECLDispatcher {
    private final Handler handler;

    HandlerDispatcher(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void postRunnable(Runnable runnable) {
        handler.post(runnable);
    }

    @Override
    public void postRunnableDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    @Override
    public void cancelRunnable(Runnable runnable) {
        if (handler instanceof AndroidHandler) {
            ((AndroidHandler) handler).removeCallbacks(runnable);
        }
    }
}
