package com.pax.poslink.util;

import com.pax.poslink.Log;

/** Stand-in for the PAX POSLink SDK's shared log (no registry serves the SDK). */
public class LogStaticWrapper {
    private static final Log LOG = new Log();

    public static Log getLog() {
        return LOG;
    }
}
