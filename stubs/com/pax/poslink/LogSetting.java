package com.pax.poslink;

/** Stand-in for the PAX POSLink SDK's log settings (no registry serves the SDK). */
public class LogSetting {
    private static String outputPath = "";

    public static String getOutputPath() {
        return outputPath;
    }

    public static void setOutputPath(String path) {
        outputPath = path;
    }
}
