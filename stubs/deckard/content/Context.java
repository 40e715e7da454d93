package deckard.content;

/** Stand-in for the commerce SDK maker's platform layer (deckard), which no registry serves: the members this project calls, backed by Android. */
public interface Context {
    /** The platform's content resolver, handed to Settings. */
    Object getContentResolver();
}
