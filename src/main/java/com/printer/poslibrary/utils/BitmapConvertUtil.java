package com.printer.poslibrary.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

/** Turns bitmaps into the one-bit rows that raster commands print. */
public class BitmapConvertUtil {

    /**
     * One bit a pixel, rows of (width + 7) / 8 bytes, most significant bit leftmost; a pixel prints
     * when it is opaque and darker than mid-grey.
     */
    public static byte[] convert(Bitmap bmp) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int widthByte = (width + 7) / 8;
        byte[] data = new byte[widthByte * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (isDark(bmp.getPixel(x, y))) {
                    data[y * widthByte + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return data;
    }

    static boolean isDark(int pixel) {
        int grey = (Color.red(pixel) * 30 + Color.green(pixel) * 59 + Color.blue(pixel) * 11) / 100;
        return Color.alpha(pixel) > 127 && grey < 128;
    }

    /** Scales bmp to maxWidth dots wide, keeping its aspect. */
    public static Bitmap resizeBitmap(Bitmap bmp, int maxWidth) {
        int height = Math.max(1, bmp.getHeight() * maxWidth / bmp.getWidth());
        return Bitmap.createScaledBitmap(bmp, maxWidth, height, true);
    }
}
