package deckard.android.os;

import android.os.Looper;

import deckard.os.Handler;

/** Stand-in for the commerce SDK maker's platform layer (deckard), which no registry serves: the members this project calls, backed by Android. */
public class AndroidHandler implements Handler {
    private final android.os.Handler handler;

    public AndroidHandler() {
        this(Looper.getMainLooper());
    }

    public AndroidHandler(Looper looper) {
        this.handler = new android.os.Handler(looper);
    }

    @Override
    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    @Override
    public void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public void removeCallbacks(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }
}
