package com.fenterio.commerce;

import deckard.graphics.Bitmap;

/**
 * A cardholder's signature: the data a reader captured, in the reader's format, or an image.
 * An empty signature stands for a signature the cardholder was asked for and did not give.
 */
public class ECLSignatureData {

    public enum Format {
        RBA_LEGACY_BASE64, SIG_BIN_2, JPG
    }

    private final Format format;
    private final String data;
    private final Bitmap bitmap;
    private final boolean cancelled;

    public ECLSignatureData(Format format, String data) {
        this(format, data, null, false);
    }

    /** A signature stored as image bytes, as history keeps it. */
    public ECLSignatureData(byte[] image) {
        this(Format.JPG, null, image == null ? null : ECLCommerce.commerceFactories.getBitmapFactory().createBitmap(image), false);
    }

    private ECLSignatureData(Format format, String data, Bitmap bitmap, boolean cancelled) {
        this.format = format;
        this.data = data;
        this.bitmap = bitmap;
        this.cancelled = cancelled;
    }

    /** The signature of a cardholder who declined to sign. */
    public static ECLSignatureData createEmpty() {
        return new ECLSignatureData(null, null, null, true);
    }

    public Format getFormat() {
        return format;
    }

    public String getData() {
        return data;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isEmpty() {
        return (data == null || data.isEmpty()) && bitmap == null;
    }
}
