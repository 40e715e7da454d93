package deckard.util;

/** Stand-in for the commerce SDK maker's platform layer (deckard), which no registry serves: the members this project calls, backed by Android. */
public interface Base64 {
    String encodeToString(byte[] data, int flags);

    byte[] decode(String data, int flags);
}
