package orion.acquila.libra.support;

import android.content.Context;

/* State that the SoftPOS support code reads and writes. */
public class ContextHolder {
    public static Context appContext;
    public static Context context;
}
