package com.pax.poslink.peripheries;

import android.content.Context;

/**
 * Stand-in for the PAX POSLink SDK's cash drawer of a PAX device (no registry serves the SDK; the
 * device is not rebuilt). It counts the times it was opened.
 */
public class POSLinkCashDrawer {
    private static POSLinkCashDrawer instance;
    private int openCount;

    public static synchronized POSLinkCashDrawer getInstance(Context context) {
        if (instance == null) instance = new POSLinkCashDrawer();
        return instance;
    }

    public ProcessResult open() {
        openCount++;
        return new ProcessResult(ProcessResult.CODE_OK, "OPENED " + openCount);
    }
}
