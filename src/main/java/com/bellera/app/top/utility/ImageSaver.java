package com.bellera.app.top.utility;

import android.content.Context;

/**
 * Saves images (signatures, receipts) in the app's private storage.
 */
public class ImageSaver {

    private final Context context;

    public ImageSaver(Context context) {
        this.context = context;
    }
}
