package deckard.graphics.android;

import android.graphics.BitmapFactory;

import deckard.graphics.Bitmap;

import java.io.IOException;

/** Stand-in for the commerce SDK maker's platform layer (deckard), which no registry serves: the members this project calls, backed by Android. */
public class AndroidBitmapUtil {
    /** Decodes image bytes into a bitmap; bytes that are no image give an IOException. */
    public static Bitmap convertToBitmap(byte[] data, int length) throws IOException {
        android.graphics.Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, length);
        if (bitmap == null) {
            throw new IOException("not an image");
        }
        return new AndroidBitmap(bitmap);
    }
}
