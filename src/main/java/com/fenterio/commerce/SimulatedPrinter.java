/*
 * Printer with no hardware behind it. It always reports itself online, 48 characters wide and
 * using US-ASCII, and its status check returns null for any response. Every formatting method
 * returns a new empty byte array, so alignment, color, font, feed and image requests add no bytes.
 * Image conversions yield either null or an empty placeholder bitmap.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

import deckard.graphics.Bitmap;

import java.io.OutputStream;
import java.nio.charset.Charset;

class SimulatedPrinter extends PrinterImpl {

    SimulatedPrinter(ECLDispatcher dispatcher) {
        super(dispatcher);
    }

    /**
     * The response bytes are not examined.
     */
    @Override
    protected ECCError checkStatus(byte[] response) {
        return null;
    }

    @Override
    public String getPrinterName() {
        return "SimulatedPrinter";
    }

    /**
     * The same 48 is returned as the width in characters.
     */
    @Override
    public int getPaperSize() {
        return 48;
    }   // number of characters per line

    @Override
    public int getWidthInCharacters() {
        return getPaperSize();
    }

    @Override
    public boolean isPrinterOnline() {
        return true;
    }

    /**
     * Looked up by name on each call; US-ASCII is one of the charsets every Java platform must
     * support.
     */
    @Override
    public Charset getCharset() {
        return Charset.forName("US-ASCII");
    }

    @Override
    public byte[] getInitialFormattingBytes() {
        return new byte[0];
    }

    /*
    // METHODS FOR CONVERTING PRINT CONTENT TO GRAPHIC, TEXT OR PRINTER CODES
    */

    @Override
    public byte[] getColorBytes(FormatProvider.Color color) {
        return new byte[0];
    }

    @Override
    public byte[] getCenterAlignmentBytes() {
        return new byte[0];
    }

    @Override
    public byte[] getLeftAlignmentBytes() {
        return new byte[0];
    }

    @Override
    public byte[] getRightAlignmentBytes() {
        return new byte[0];
    }

    /**
     * The bitmap is not read, and no image bytes are produced.
     */
    @Override
    public byte[] getPrintImageBytes(Bitmap bitmap, boolean paramBoolean) {
        return new byte[0];
    }

    @Override
    public byte[] getEmphasizedText(boolean paramBoolean) {
        return new byte[0];
    }

    @Override
    public byte[] getBigFontBytes(boolean paramBoolean) {
        return new byte[0];
    }

    @Override
    public byte[] getFeedBytes() {
        return new byte[0];
    }

    /**
     * Signature data is not converted; callers get null.
     */
    @Override
    public Bitmap convertSigBin2ToBitmap(String sigBin2) {
        return null;
    }

    @Override
    public Bitmap convertBase64ToBitmap(String base64) {
        // The base64 string is not decoded. The result is a 0x0 bitmap whose pixels read as 0 and
        // whose editing methods do nothing. Its compress writes nothing to the stream and returns
        // false.
        return new Bitmap() {
            @Override
            public int getWidth() {
                return 0;
            }

            @Override
            public int getHeight() {
                return 0;
            }

            @Override
            public int getRGB(int x, int y) {
                return 0;
            }

            @Override
            public void initialize(int width, int height, Config config) {

            }

            @Override
            public void scaleImage(int width, int height, boolean keepAspectRatio) {

            }

            @Override
            public void fillWithColor(int left, int top, int right, int bottom, deckard.graphics.Color color) {

            }

            @Override
            public void convertToBlackAndWhite() {

            }

            @Override
            public void overlayWithText(String text, deckard.graphics.Color color) {

            }

            @Override
            public void trimWhiteSpaceAroundEdges() {

            }

            @Override
            public boolean compress(CompressFormat format, int quality, OutputStream stream) {
                return false;
            }
        };
    }

}
