package com.pax.poslink.peripheries;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the PAX POSLink SDK's built-in printer (no registry serves the SDK; the device is
 * not rebuilt): keeps each bitmap it is sent in PRINTED and reports success.
 */
public class POSLinkPrinter {
    public interface PrintListener {
        void onSuccess();

        default void onError(ProcessResult processResult) {
        }
    }

    public static final List<Bitmap> PRINTED = new ArrayList<>();
    private static POSLinkPrinter instance;

    public static synchronized POSLinkPrinter getInstance(Context context) {
        if (instance == null) instance = new POSLinkPrinter();
        return instance;
    }

    public void print(Bitmap bitmap, int cutMode, PrintListener listener) {
        if (bitmap == null) {
            listener.onError(new ProcessResult("-1", "No bitmap"));
            return;
        }
        PRINTED.add(bitmap);
        listener.onSuccess();
    }
}
