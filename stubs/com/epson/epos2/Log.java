package com.epson.epos2;

import android.content.Context;

/** Stand-in for the Epson ePOS2 SDK's log switch (no registry serves the SDK): remembers the settings. */
public class Log {
    private static int period;

    public static void setLogSettings(Context context, int period, int output, String ipAddress, int port, int logSize, int logLevel) {
        Log.period = period;
    }
}
