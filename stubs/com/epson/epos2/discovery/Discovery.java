package com.epson.epos2.discovery;

import android.content.Context;

import com.epson.epos2.Epos2Exception;

/**
 * Stand-in for the Epson ePOS2 SDK's device search (no registry serves the SDK; no device is
 * rebuilt). It keeps the search state the SDK keeps and finds no device.
 */
public class Discovery {
    public static final int TRUE = 1;
    public static final int FALSE = 0;
    public static final int TYPE_ALL = 0;
    public static final int TYPE_PRINTER = 1;
    public static final int FILTER_NAME = 0;
    public static final int FILTER_NONE = 1;

    private static DiscoveryListener running;

    public static synchronized void start(Context context, FilterOption filter, DiscoveryListener listener) throws Epos2Exception {
        if (context == null || filter == null || listener == null) throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        if (running != null) throw new Epos2Exception(Epos2Exception.ERR_PROCESSING);
        running = listener;
    }

    public static synchronized void stop() throws Epos2Exception {
        if (running == null) throw new Epos2Exception(Epos2Exception.ERR_PROCESSING);
        running = null;
    }
}
