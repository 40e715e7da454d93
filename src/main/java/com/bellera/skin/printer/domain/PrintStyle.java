/*
 * Immutable text style made of four flags and a font size; defaults() gives all flags off and size
 * 24.
 */
package com.bellera.skin.printer.domain;

public final class PrintStyle {

    private final boolean bold;
    private final boolean large;
    private final boolean condensed;
    private final boolean inverted;
    private final int fontSize;

    /**
     * There is no range check on fontSize, so any value passed in is stored as given.
     */
    public PrintStyle(boolean bold, boolean large, boolean condensed, boolean inverted, int fontSize) {
        this.bold = bold;
        this.large = large;
        this.condensed = condensed;
        this.inverted = inverted;
        this.fontSize = fontSize;
    }

    public static PrintStyle defaults() {
        return new PrintStyle(false, false, false, false, 24);
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isLarge() {
        return large;
    }

    public boolean isCondensed() {
        return condensed;
    }

    public boolean isInverted() {
        return inverted;
    }

    public int getFontSize() {
        return fontSize;
    }

    /**
     * Each with-method returns a new style that changes one flag and copies the rest, including
     * fontSize. There is no such method for the size, so a different size needs the constructor.
     */
    public PrintStyle withBold(boolean value) {
        return new PrintStyle(value, large, condensed, inverted, fontSize);
    }

    public PrintStyle withLarge(boolean value) {
        return new PrintStyle(bold, value, condensed, inverted, fontSize);
    }

    public PrintStyle withCondensed(boolean value) {
        return new PrintStyle(bold, large, value, inverted, fontSize);
    }

    public PrintStyle withInverted(boolean value) {
        return new PrintStyle(bold, large, condensed, value, fontSize);
    }
}
