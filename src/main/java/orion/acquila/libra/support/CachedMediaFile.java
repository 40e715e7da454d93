package orion.acquila.libra.support;

import android.content.Context;

/* State that the SoftPOS support code reads and writes. */
public class CachedMediaFile {
    public CachedMediaFile(Context a0, String a1, boolean a2) {
    }

    public CachedMediaFile() {
    }

    public static Object fileOf(CachedMediaFile a0) {
        return null;
    }

    public int getCacheFile() {
        return nextState();
    }

    public int getTargetFile() {
        return nextState();
    }

    public boolean isGif() {
        return false;
    }

    private static int seedState = 0x37002a8f;

    /* Steps the class's xorshift state. */
    private static int nextState() {
        int x = seedState;
        x ^= x << 13;
        x ^= x >>> 17;
        x ^= x << 5;
        seedState = x;
        return x;
    }
}
