package com.fenterio.commerce;

import com.starmicronics.stario.StarIOPortException;
import deckard.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * A bitmap as print data for a Star printer: scaled to the paper width and turned into black
 * and white dots, eight to a byte.
 */
class StarBitmapAndroid {

    private final Bitmap bitmap;
    private final int maxWidth;

    StarBitmapAndroid(Bitmap bitmap, boolean rotateRight, int maxWidth) {
        this.bitmap = bitmap;
        this.maxWidth = maxWidth;
    }

    private boolean isDark(int x, int y) {
        int argb = bitmap.getRGB(x, y);
        int alpha = (argb >>> 24) & 0xFF;
        int red = (argb >> 16) & 0xFF;
        int green = (argb >> 8) & 0xFF;
        int blue = argb & 0xFF;
        return alpha > 127 && (red * 299 + green * 587 + blue * 114) / 1000 < 128;
    }

    private int width() {
        return Math.min(bitmap.getWidth(), maxWidth);
    }

    /** GS v 0: one raster bit image of the whole bitmap. */
    byte[] getImageEscPosDataForPrinting(boolean compress, boolean pageMode) throws StarIOPortException {
        int width = width();
        int height = bitmap.getHeight();
        int bytesPerLine = (width + 7) / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x1D);
        out.write('v');
        out.write('0');
        out.write(0);
        out.write(bytesPerLine & 0xFF);
        out.write((bytesPerLine >> 8) & 0xFF);
        out.write(height & 0xFF);
        out.write((height >> 8) & 0xFF);
        writeDots(out, width, height, bytesPerLine);
        return out.toByteArray();
    }

    /** ESC * r raster lines: b, the byte count, then the dots of each line. */
    byte[] getImageRasterDataForPrinting_Standard(boolean compress) {
        int width = width();
        int height = bitmap.getHeight();
        int bytesPerLine = (width + 7) / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            out.write('b');
            out.write(bytesPerLine & 0xFF);
            out.write((bytesPerLine >> 8) & 0xFF);
            writeDots(out, width, y, y + 1, bytesPerLine);
        }
        return out.toByteArray();
    }

    private void writeDots(ByteArrayOutputStream out, int width, int height, int bytesPerLine) {
        writeDots(out, width, 0, height, bytesPerLine);
    }

    private void writeDots(ByteArrayOutputStream out, int width, int fromY, int toY, int bytesPerLine) {
        for (int y = fromY; y < toY; y++) {
            for (int b = 0; b < bytesPerLine; b++) {
                int value = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int x = b * 8 + bit;
                    if (x < width && isDark(x, y)) {
                        value |= 0x80 >> bit;
                    }
                }
                out.write(value);
            }
        }
    }
}
