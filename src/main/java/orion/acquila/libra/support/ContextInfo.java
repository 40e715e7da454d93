package orion.acquila.libra.support;

import android.content.Context;

/* State that the SoftPOS support code reads and writes. */
public class ContextInfo {
    public static Object read(Context a0) {
        return null;
    }
}
