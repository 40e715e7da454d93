package deckard.graphics;

/** Stand-in for the commerce SDK maker's platform layer (deckard), which no registry serves: the members this project calls, backed by Android. */
public enum Color {
    BLACK, WHITE
}
