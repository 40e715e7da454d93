package com.printer.poslibrary.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/** Bit-image printing with ESC *, for printers without raster commands. */
public class BitmapUtil {

    /**
     * Scales bmp to width dots and prints it as 24-dot bands in ESC * mode 33, each band followed by
     * a line feed; spacing sets the line spacing in dots between bands (0: 24, so bands touch).
     */
    public byte[] escBitmapPrint(Bitmap bmp, int width, int spacing) {
        if (bmp.getWidth() != width) {
            bmp = BitmapConvertUtil.resizeBitmap(bmp, width);
        }
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x1B);
        out.write(0x33);
        out.write(spacing > 0 ? spacing : 24);
        for (int top = 0; top < h; top += 24) {
            out.write(0x1B);
            out.write(0x2A);
            out.write(33);
            out.write(w % 256);
            out.write(w / 256);
            for (int x = 0; x < w; x++) {
                for (int k = 0; k < 3; k++) {
                    int b = 0;
                    for (int bit = 0; bit < 8; bit++) {
                        int y = top + k * 8 + bit;
                        if (y < h && BitmapConvertUtil.isDark(bmp.getPixel(x, y))) b |= 0x80 >> bit;
                    }
                    out.write(b);
                }
            }
            out.write(0x0A);
        }
        out.write(0x1B);
        out.write(0x32);
        return out.toByteArray();
    }
}
