/*
 * Supplies receipt formatting hooks that add no control bytes. Every alignment, feed, emphasis,
 * font, image and color request returns an empty array, both image decoders return null, and only
 * the UTF-8 charset and the fixed 50-character width carry information.
 */
package com.fenterio.commerce;

import deckard.graphics.Bitmap;

import java.nio.charset.Charset;

public class ReceiptToFileFormatProvider implements FormatProvider {
    /**
     * A fixed width returned on every call; no per-device value is consulted.
     */
    private static final int widthInCharacters = 50;

    @Override
    public byte[] getInitialFormattingBytes() {
        return new byte[0];
    }

    @Override
    public byte[] getCenterAlignmentBytes() {
        return new byte[0];
    }

    @Override
    public byte[] getRightAlignmentBytes() {
        return new byte[0];
    }

    @Override
    public byte[] getLeftAlignmentBytes() {
        return new byte[0];
    }

    // Not supported
    @Override
    public byte[] getFeedBytes() {
        return new byte[0];
    }

    // Not supported
    @Override
    public byte[] getEmphasizedText(boolean b) {
        return new byte[0];
    }

    // Not supported
    @Override
    public byte[] getBigFontBytes(boolean b) {
        return new byte[0];
    }

    @Override
    public byte[] getPrintImageBytes(Bitmap bitmap, boolean b) {
        return new byte[0];
    }

    // Not supported
    @Override
    public byte[] getColorBytes(Color color) {
        return new byte[0];
    }

    /**
     * Returns null instead of decoding, so a caller must handle a missing bitmap here and in
     * convertSigBin2ToBitmap.
     */
    @Override
    public Bitmap convertBase64ToBitmap(String base64) {
        return null;
    }

    @Override
    public Bitmap convertSigBin2ToBitmap(String sigBin2) {
        return null;
    }

    /**
     * Return the device char set.
     *
     * @return A character set
     */
    @Override
    public Charset getCharset() {
        // Looked up by name on each call; UTF-8 is a charset every Java platform must support, so
        // forName does not throw here.
        return Charset.forName("UTF-8");
    }

    @Override
    public int getWidthInCharacters() {
        return widthInCharacters;
    }
}
