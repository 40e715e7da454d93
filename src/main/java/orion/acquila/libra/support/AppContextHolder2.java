package orion.acquila.libra.support;

import android.content.Context;

/**
 * Holds the application context for early access.
 */
public final class AppContextHolder2 {
    /**
     * The global application context instance.
     */
    public static Context appContext;

}
