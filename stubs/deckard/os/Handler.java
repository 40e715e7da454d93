package deckard.os;

/** Stand-in for the commerce SDK maker's platform layer (deckard), which no registry serves: the members this project calls, backed by Android. */
public interface Handler {
    void post(Runnable runnable);

    void postDelayed(Runnable runnable, long delayMillis);
}
