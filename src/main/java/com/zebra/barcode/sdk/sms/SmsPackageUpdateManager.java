package com.zebra.barcode.sdk.sms;

import android.util.Log;

import java.io.Closeable;
import java.io.IOException;

/** Helpers shared by the configuration-push code. */
public class SmsPackageUpdateManager {

    private static final SmsPackageUpdateManager INSTANCE = new SmsPackageUpdateManager();

    public static SmsPackageUpdateManager getInstance() {
        return INSTANCE;
    }

    /** Closes closeable if there is one, logging rather than throwing a failure. */
    public void closeSafely(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException e) {
            Log.d("SmsPackageUpdateManager", "close failed: " + e.getMessage());
        }
    }
}
