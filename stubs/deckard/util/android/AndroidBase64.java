package deckard.util.android;

import deckard.util.Base64;

/** Stand-in for the commerce SDK maker's platform layer (deckard), which no registry serves: the members this project calls, backed by Android. */
public class AndroidBase64 implements Base64 {
    @Override
    public String encodeToString(byte[] data, int flags) {
        return android.util.Base64.encodeToString(data, flags);
    }

    @Override
    public byte[] decode(String data, int flags) {
        return android.util.Base64.decode(data, flags);
    }
}
