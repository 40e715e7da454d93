package deckard.graphics.android;

import android.graphics.Canvas;
import android.graphics.Paint;

import deckard.graphics.Bitmap;
import deckard.graphics.Color;

import java.io.OutputStream;

/** Stand-in for the commerce SDK maker's platform layer (deckard), which no registry serves: the members this project calls, backed by Android. */
public class AndroidBitmap implements Bitmap {

    private android.graphics.Bitmap bitmap;

    public AndroidBitmap(android.graphics.Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public android.graphics.Bitmap getBitmap() {
        return bitmap;
    }

    private static int argb(Color color) {
        return color == Color.BLACK ? android.graphics.Color.BLACK : android.graphics.Color.WHITE;
    }

    @Override
    public int getWidth() {
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    @Override
    public int getHeight() {
        return bitmap == null ? 0 : bitmap.getHeight();
    }

    @Override
    public int getRGB(int x, int y) {
        return bitmap.getPixel(x, y);
    }

    @Override
    public void initialize(int width, int height, Config config) {
        android.graphics.Bitmap.Config androidConfig = config == Config.RGB_565 ? android.graphics.Bitmap.Config.RGB_565
                : config == Config.ALPHA_8 ? android.graphics.Bitmap.Config.ALPHA_8 : android.graphics.Bitmap.Config.ARGB_8888;
        bitmap = android.graphics.Bitmap.createBitmap(width, height, androidConfig);
    }

    @Override
    public void scaleImage(int width, int height, boolean keepAspectRatio) {
        int w = width;
        int h = height;
        if (keepAspectRatio && getWidth() > 0) {
            h = Math.max(1, getHeight() * width / getWidth());
        }
        bitmap = android.graphics.Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    @Override
    public void fillWithColor(int left, int top, int right, int bottom, Color color) {
        Paint paint = new Paint();
        paint.setColor(argb(color));
        new Canvas(bitmap).drawRect(left, top, right, bottom, paint);
    }

    @Override
    public void convertToBlackAndWhite() {
        android.graphics.Bitmap copy = bitmap.copy(android.graphics.Bitmap.Config.ARGB_8888, true);
        for (int y = 0; y < copy.getHeight(); y++) {
            for (int x = 0; x < copy.getWidth(); x++) {
                int pixel = copy.getPixel(x, y);
                int luminance = (android.graphics.Color.red(pixel) * 299 + android.graphics.Color.green(pixel) * 587
                        + android.graphics.Color.blue(pixel) * 114) / 1000;
                copy.setPixel(x, y, luminance < 128 ? android.graphics.Color.BLACK : android.graphics.Color.WHITE);
            }
        }
        bitmap = copy;
    }

    @Override
    public void overlayWithText(String text, Color color) {
        Paint paint = new Paint();
        paint.setColor(argb(color));
        paint.setTextSize(Math.max(10, getHeight() / 4f));
        new Canvas(bitmap).drawText(text, 0, getHeight() - paint.descent(), paint);
    }

    @Override
    public void trimWhiteSpaceAroundEdges() {
        int left = getWidth();
        int top = getHeight();
        int right = -1;
        int bottom = -1;
        for (int y = 0; y < getHeight(); y++) {
            for (int x = 0; x < getWidth(); x++) {
                if (bitmap.getPixel(x, y) != android.graphics.Color.WHITE && android.graphics.Color.alpha(bitmap.getPixel(x, y)) != 0) {
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right >= left && bottom >= top) {
            bitmap = android.graphics.Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
        }
    }

    @Override
    public boolean compress(CompressFormat format, int quality, OutputStream stream) {
        return bitmap.compress(format == CompressFormat.JPEG ? android.graphics.Bitmap.CompressFormat.JPEG
                : android.graphics.Bitmap.CompressFormat.PNG, quality, stream);
    }
}
