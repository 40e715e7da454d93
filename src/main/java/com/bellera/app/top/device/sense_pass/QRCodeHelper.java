package com.bellera.app.top.device.sense_pass;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.bellera.app.top.utility.Utils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws a QR code bitmap of some content, with the error correction level and quiet-zone margin
 * given; the size is a fixed share of the screen width.
 */
public class QRCodeHelper {

    private final int size;
    private String content;
    private ErrorCorrectionLevel errorCorrectionLevel = ErrorCorrectionLevel.M;
    private int margin = 4;

    private QRCodeHelper(Context context) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        size = Math.max(200, width * 2 / 3);
    }

    public static QRCodeHelper newInstance(Context context) {
        return new QRCodeHelper(context);
    }

    public QRCodeHelper setContent(String content) {
        this.content = content;
        return this;
    }

    public QRCodeHelper setErrorCorrectionLevel(ErrorCorrectionLevel level) {
        this.errorCorrectionLevel = level;
        return this;
    }

    public QRCodeHelper setMargin(int margin) {
        this.margin = margin;
        return this;
    }

    /**
     * The QR code, or null for empty content or content that does not fit a QR code.
     */
    public Bitmap getQRCOde() {
        if (content == null || content.isEmpty()) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrectionLevel);
        hints.put(EncodeHintType.MARGIN, margin);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            Utils.logPrint('E', "QR code not made: " + e.getMessage());
            return null;
        }
    }
}
